/*
 * Parses one JSON text holding nested objects, arrays, numbers, booleans and null with JSONParser
 * and with CommonJSONParser, and expects both to give the same maps and lists. Malformed or null
 * text gives null.
 */
package com.bradelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JSONParserTest {
    private static final String TEXT = "{\"name\":\"hero\",\"level\":3,\"vip\":true,\"gold\":1.5,\"exp\":4000000000,"
            + "\"items\":[\"sword\",2,[false],{\"id\":9}],\"pet\":{\"kind\":\"fox\",\"none\":null}}";

    @Test
    public void nestedObjectsAndArraysBecomeMapsAndLists() {
        Map<String, Object> pet = new HashMap<>();
        pet.put("kind", "fox");
        pet.put("none", null);
        Map<String, Object> expected = new HashMap<>();
        expected.put("name", "hero");
        expected.put("level", 3);
        expected.put("vip", true);
        expected.put("gold", 1.5);
        // 4000000000 is beyond int range, so it comes back as a Long, while 3 stays an Integer and
        // 1.5 becomes a Double.
        expected.put("exp", 4000000000L);
        expected.put("items", Arrays.asList("sword", 2, Arrays.asList(false), new HashMap<>(Map.of("id", 9))));
        expected.put("pet", pet);

        assertEquals(expected, JSONParser.parse(TEXT));
        assertEquals(expected, CommonJSONParser.parse(TEXT));
    }

    @Test
    public void malformedOrNullTextGivesNull() {
        assertNull(JSONParser.parse("{\"a\":[1,}"));
        // "[1,2]" is valid JSON, but CommonJSONParser still gives null for it, so it accepts only
        // an object at the top.
        assertNull(CommonJSONParser.parse("[1,2]"));
        assertNull(JSONParser.parse(null));
        assertNull(CommonJSONParser.parse(null));
    }
}

/*
 * Fields filled from remote config keys that match their names.
 */
package com.bradelin.tools;

public class ClientConfig {
    public int small_client;
    public long dll_version;
    public long patch_version;
    public long server_list_version;
    public int pack_version;
}

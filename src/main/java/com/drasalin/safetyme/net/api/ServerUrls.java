package com.drasalin.safetyme.net.api;

/**
 * Addresses of the backend, all under one base address: the system property
 * "safetyme.server" when set, else the app's own host.
 */
public final class ServerUrls {
    public static final String BASE_URL = System.getProperty("safetyme.server", "https://www.app.example");

    public static final String appUrl = BASE_URL + "/app";
    public static final String safetyAppUrl = BASE_URL + "/safetyapp";
    public static final String SERVICE_URL = BASE_URL + "/service";
    public static final String versionUrl = BASE_URL + "/version";
    public static final String registerProtocolUrl = BASE_URL + "/download/registor_protocol.html";
    public static final String privacyPolicyUrl = BASE_URL + "/download/private_policy.html";
}

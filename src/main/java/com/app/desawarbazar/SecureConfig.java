package com.app.desawarbazar;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

/**
 * API hosts, path, key, secret, default home and config public key, from secure_config.properties
 * on the class path, or from the file named by the system property desawar.config.
 */
public final class SecureConfig {
    private static SecureConfig instance;
    private final String source;
    private final Properties props = new Properties();

    private SecureConfig(String source) {
        this.source = source;
        try (InputStream in = source != null ? new FileInputStream(source)
                : SecureConfig.class.getResourceAsStream("/secure_config.properties")) {
            props.load(in);
        } catch (Exception e) {
            android.util.Log.e("SecureConfig", "Cannot read settings: " + e.getMessage());
        }
    }

    // Read again when desawar.config names another file.
    public static synchronized SecureConfig getInstance() {
        String source = System.getProperty("desawar.config");
        if (instance == null || !Objects.equals(source, instance.source)) instance = new SecureConfig(source);
        return instance;
    }

    public String getApiHosts() { return props.getProperty("api_hosts", ""); }
    public String getApiPath() { return props.getProperty("api_path", ""); }
    public String getApiKey() { return props.getProperty("api_key", ""); }
    public String getApiSecret() { return props.getProperty("api_secret", ""); }
    public String getDefaultHome() { return props.getProperty("default_home", ""); }
    public String getConfigPublicKey() { return props.getProperty("config_public_key", ""); }
}

// Stand-in for the EZVIZ open SDK demo helpers (not served here): the settings the SDK is started with.
package ezviz.ezopensdk.demo;

public class SdkInitParams {
    public String appKey;
    public String accessToken;
    public String openApiServer;
    public String openAuthApiServer;
}

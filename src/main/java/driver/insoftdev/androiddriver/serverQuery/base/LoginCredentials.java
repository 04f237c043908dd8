/*
 * Holds the login identity for one of several schemes and turns it into an HTTP Authorization
 * header value. Instances are made only through the static factories, each of which fills the
 * fields its scheme needs and sets type. getAuthorization then picks the header format by type.
 * copy gives an independent instance through a Gson round trip.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

public class LoginCredentials {
    
    /**
     * Type tags compared by getAuthorization; every factory sets type to one of these.
     */
    public static String TypeAccount      = "account";
    public static String TypeBasic        = "basic";
    public static String TypeGoogle       = "google";
    public static String TypeOAuth        = "oauth";
    public static String TypeSmartCar     = "sc";
    
    public String token     = null;
    public String username  = null;
    public String password  = null;
    public String company   = null;
    public String name      = null;
    public String phone     = null;
    public Integer id_account = null;
    
    public String type      = null;
    
    /**
     * Private, so credentials always come from a factory and always have a type.
     */
    private LoginCredentials() {}
    
    public static LoginCredentials account(String email, String phone, String token, Integer id_account) {
        return account(email, phone, token, id_account, null, null);
    }
    
    public static LoginCredentials account(String email, String phone, String token, Integer id_account, String name) {
        return account(email, phone, token, id_account, name, null);
    }
    
    /**
     * A null company falls back to the stored company id. The token is stored as both password and
     * token.
     */
    public static LoginCredentials account(String email, String phone, String token, Integer id_account, String name, String company) {
        if (company == null) company = DefaultsManager.getCompanyID();
        LoginCredentials credentials = new LoginCredentials();
        credentials.password = token;
        credentials.id_account = id_account;
        credentials.username = email;
        credentials.phone = phone;
        credentials.token = token;
        credentials.name = name;
        credentials.company = company;
        credentials.type = TypeAccount;
        return credentials;
    }
    
    /**
     * Only the bearer token is kept; username, password and company stay null.
     */
    public static LoginCredentials OAuth(String apiKey) {
        LoginCredentials credentials = new LoginCredentials();
        credentials.token = apiKey;
        credentials.type = TypeOAuth;
        return credentials;
    }
    
    public static LoginCredentials google(String googleToken) {
        return google(googleToken, null);
    }
    
    public static LoginCredentials google(String googleToken, String company) {
        if (company == null) company = DefaultsManager.getCompanyID();
        LoginCredentials credentials = new LoginCredentials();
        credentials.token = googleToken;
        credentials.company = company;
        credentials.type = TypeGoogle;
        return credentials;
    }
    
    /**
     * No company is set, and the basic header does not use one.
     */
    public static LoginCredentials basic(String driverNumber, String password) {
        LoginCredentials credentials = new LoginCredentials();
        credentials.password = password;
        credentials.username = driverNumber;
        credentials.type = TypeBasic;
        return credentials;
    }
    
    public static LoginCredentials smartCar(String driverNumber, String password) {
        return smartCar(driverNumber, password, null);
    }
    
    public static LoginCredentials smartCar(String driverNumber, String password, String company) {
        if (company == null) company = DefaultsManager.getCompanyID();
        LoginCredentials credentials = new LoginCredentials();
        credentials.password = password;
        credentials.username = driverNumber;
        credentials.company = company;
        credentials.type = TypeSmartCar;
        return credentials;
    }
    
    /**
     * Example: basic credentials with username "7" and password "pw" give "Basic " plus the Base64
     * of "7:pw". The smart car and account formats append "@|@" and the company inside the encoded
     * text, and account uses the token in place of the password. Any other type gives an empty
     * string.
     */
    public String getAuthorization(){
        if (type.equals(TypeOAuth)){
            return "Bearer " + token;
        }
        else if (type.equals(TypeSmartCar)){
            return "Basic " + Utilities.encodeBase64(username + ":" + password + "@|@" + company);
        }
        else if (type.equals(TypeBasic)){
            return "Basic " + Utilities.encodeBase64(username + ":" + password);
        }
        else if (type.equals(TypeAccount)){
            return "Account " + Utilities.encodeBase64(username + ":" + token + "@|@" + company);
        }
        else{
            return "";
        }
    }
    
    /**
     * If serializing fails, the same instance is returned, so the result is then not independent
     * of this one.
     */
    public LoginCredentials copy(){
        Gson gsonPrinter = CustomGson.get();
        LoginCredentials copy;
        try {
            copy = gsonPrinter.fromJson(gsonPrinter.toJson(this), LoginCredentials.class);
        }
        catch (Exception e){
            copy = this;
        }
        return copy;
    }
}

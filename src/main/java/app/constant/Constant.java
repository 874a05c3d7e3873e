package app.constant;

/**
 * The station's settings. The defaults point at the station stand-in on this machine
 * (stubs/station.py); SplashActivity replaces them with the values the station serves.
 */
public class Constant {
    /**
     * URL_SERVE, and only while it is the default, holds the address of the settings that
     * SplashActivity loads.
     */
    public static String URL_SERVE = "http://localhost/settings.json";
    public static String Song_Url = "http://localhost/stream";
    public static String TV_URL = "http://localhost/tv.mp4";
    public static String Facebook_URL = "https://www.facebook.com/";
    public static String Twitter_URL = "https://twitter.com/";
    public static String Instagram_URL = "https://www.instagram.com/";
    public static String URL_SITE = "http://localhost/";
    public static String Whatsapp_NUMBER = "5500000000000";
    public static String LAST_FM_KEY_NEW = "";
    /**
     * BassService's notification takes its title from ALBUM (trimmed), its text from ARTIST and
     * its large picture from IMAGE.
     */
    public static String ARTIST = "";
    public static String ALBUM = "";
    public static String IMAGE = "";
}

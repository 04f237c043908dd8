package driver.insoftdev.androiddriver.model.enums;

/**
 * Skip marks a price that must not be used.
 */
public enum PriceSource {
    Server,   // price downloaded from server
    Local,    // price calculated locally
    Skip      // price error, skip it
}

/*
 * Map marker data made of a coordinate, an address, a via index, a checkpoint kind and a request
 * code.
 */
package driver.insoftdev.androiddriver.model;

public class MapCheckpoint {
    public GeoPoint coordinate;
    public String address;
    public int viaIndex;

    public int checkpointType, requestRequired;

    /**
     * The type codes and request codes both use the value 5, so compare each field only with its
     * own group.
     */
    public static final int
            CheckpointTypeUser = 0,
            CheckpointTypeDriver = 1,
            CheckpointTypePickup = 2,
            CheckpointTypeVia = 3,
            CheckpointTypeDropoff = 4,
            CheckpointTypeCentroid = 5,

            RequestAddress = 5,
            RequestNone = 6,
            RequestCoords = 7;
}

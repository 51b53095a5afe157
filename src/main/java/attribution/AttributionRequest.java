package attribution;

/**
 * Body of an install-attribution report.
 */
public final class AttributionRequest {
}

package app.sdk.core.model;

/**
 * Base of the models that are sent to and read from Unity as JSON.
 */
public class JsonModel {
}

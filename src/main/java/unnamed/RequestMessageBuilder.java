package unnamed;

/** The company search and notification code's name for RequestBuilder. */
public class RequestMessageBuilder extends RequestBuilder {
}

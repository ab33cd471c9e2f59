/*
 * Kinds of failure an error dialog describes: offline, lost connection, or a reply that could not
 * be read.
 */
package product.clicklabs.jugnoo.datastructure;

public enum DialogErrorType {
    NO_NET,
    CONNECTION_LOST,
    SERVER_ERROR
}

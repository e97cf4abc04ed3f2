package app.annotation;

/**
 * The owner a ServerConnectionStore is made for; it holds nothing the store reads.
 */
class ServerManager {
}

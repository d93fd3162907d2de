package futures

// The camera provider's future.
typealias FutureResult = java.util.concurrent.Future<*>

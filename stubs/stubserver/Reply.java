package stubserver;

/**
 * Part of the stand-in for the game's server: one message a service wrote, its id and its reply
 * (the kind byte, then the body); a request answered by several is answered by a list of them, the
 * first its reply, the others following unasked.
 */
record Reply(int id, byte[] reply) {
}

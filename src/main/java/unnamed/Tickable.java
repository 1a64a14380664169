/*
 * Declares one no-argument tick method for implementing types to provide.
 */
package unnamed;

public interface Tickable
{
    void tick();
}

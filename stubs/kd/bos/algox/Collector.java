package kd.bos.algox;

/**
 * Stand-in for the kd.bos platform's Collector, not the platform's code: takes the rows that a
 * function emits.
 */
public interface Collector {

    void collect(RowX row);
}

package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

/**
 * Stand-in for the kd.bos platform's GroupReduceFunction, not the platform's code: the data engine
 * calls reduce once for each group of rows.
 */
public abstract class GroupReduceFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void reduce(Iterable<RowX> rows, Collector collector);

    /**
     * The layout of the rows that reduce collects.
     */
    public abstract RowMeta getResultRowMeta();
}

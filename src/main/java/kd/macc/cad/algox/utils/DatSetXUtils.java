package kd.macc.cad.algox.utils;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;

/**
 * algox行与数据集转换工具
 */
public class DatSetXUtils {

    private static final String DEFAULT_ALGO_KEY = "kd.macc.cad.algox.utils.DatSetXUtils";

    /**
     * 把分组内的algox行构造成数据集
     *
     * @param rows    分组内的行
     * @param algoKey 算法标识，null取默认值
     * @param rowMeta 行的字段描述
     * @return a DataSet holding the rows in rowMeta's layout
     */
    public static DataSet getDsFromAlgoxRows(Iterable<RowX> rows, String algoKey, RowMeta rowMeta) {
        DataSetBuilder builder = Algo.create(algoKey == null ? DEFAULT_ALGO_KEY : algoKey)
                .createDataSetBuilder(rowMeta);
        for (RowX row : rows) {
            Object[] values = new Object[rowMeta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            builder.append(values);
        }
        return builder.build();
    }
}

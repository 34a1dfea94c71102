package kd.macc.cad.algox.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 分摊动因公式工具
 */
public class FormulaUtil {

    /**
     * 期间内生效的自定义动因：生效日期不晚于期间结束日期，失效日期不早于期间开始日期
     *
     * @param periodId 期间
     * @return the filter on sca_diycostdriver for the records in force in the period
     */
    public static QFilter getEffectDateFilter(long periodId) {
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "begindate,enddate",
                new QFilter("id", "=", periodId).toArray());
        QFilter filter = new QFilter("effectdate", "<=", period.getDate("enddate"));
        return filter.and(new QFilter("expdate", ">=", period.getDate("begindate")));
    }
}

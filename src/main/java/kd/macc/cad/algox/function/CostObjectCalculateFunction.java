/*
 * Evaluates a cost-allocation driver formula, given as a postfix token list in the parameter map,
 * over one group of rows and emits the resulting per-key values to the next node. reduce turns the
 * grouped rows into a DataSet and walks the tokens with two parallel stacks. One stack holds
 * operand DataSets; the other holds a one-entry map tagging each operand as cost center, cost
 * object, material or a plain number. Operands come from the grouped rows filtered by driver id,
 * from a custom-driver table query for ids listed as materials, or from a numeric literal. Each
 * operator pops two operands, renames a non-numeric left operand's value column to firstValue, and
 * dispatches on the two tags to a join-based helper whose result is pushed back with its result
 * tag. After the last token, the last operator's rows are copied into output rows shaped by
 * rowMeta.
 */
package kd.macc.cad.algox.function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.macc.cad.algox.utils.CadEmptyUtils;
import kd.macc.cad.algox.utils.DatSetXUtils;
import kd.macc.cad.algox.utils.FormulaUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 分摊动因计算公式表达式算法
 */
public class CostObjectCalculateFunction extends GroupReduceFunction {

    private static final long serialVersionUID = 1L;
    // 操作符
    private static final String OPERATOR = "+-*/()";
    /**
     * Type tags used as the single key of each operand's type map. DIGITAL marks a numeric literal
     * whose number rides in the map entry; the other three map to 0.0 and carry their data in the
     * paired DataSet.
     */
    private static final String COSTCENTER = "COSTCENTER";
    private static final String COSTOBJECT = "COSTOBJECT";
    private static final String MATERIAL = "MATERIAL";
    private static final String DIGITAL = "DIGITAL";
    // 自定义动因表
    private static final String ENTITY_DIYCOSTDRIVER = "sca_diycostdriver";

    // 乘法转换
    private static final String FIRST_MUL_VALUE = "(case when (firstValue * value) != null then (firstValue * value) else 0 end) as value";

    // 加法转换：一边为空时取另一边
    private static final String FIRST_ADD_VALUE = "(case when (firstValue + value) != null then (firstValue + value) when firstValue != null then firstValue else value end) as value";

    // 除法转换
    private static final String FIRST_DIV_VALUE = "(case when value != 0 and (firstValue / value) != null then (firstValue / value) else 0 end) as value";
    /**
     * Replaces a value column with its reciprocal, giving 0 when the value is 0 or the quotient is
     * null, so a divide step can run as a multiply: value 4 becomes 0.25 and value 0 becomes 0.
     */
    private static final String DIV_VALUE = "(case when value != 0 and (1.0/value) != null then (1.0/value) else 0 end) as value";

    // 字段与算法传递参数构造
    public RowMeta rowMeta;
    /**
     * Read in reduce under the keys exp, material, orgId, costAccountId, periodId, appId,
     * enableMulFactory and costObjectId. The id entries must be boxed Long and enableMulFactory a
     * Boolean, because casting an Object to a primitive unboxes through that wrapper type and
     * throws ClassCastException for anything else.
     */
    public Map<String, Object> paramMap;

    /**
     * 传入字段描述和表达式参数
     *
     * @param rowMeta
     * @param param
     */
    public CostObjectCalculateFunction(RowMeta rowMeta, Map<String, Object> param) {
        // Both references are kept as given. rowMeta describes the incoming rows and also supplies
        // the field indexes for org, manuorg, costcenter, costobject, material and value that
        // every output row is filled through.
        this.rowMeta = rowMeta;
        this.paramMap = param;
    }

    /**
     * 获取数据集描述
     */
    @Override
    public RowMeta getResultRowMeta() {
        // The same metadata serves for input and output rows.
        return this.rowMeta;
    }

    /**
     * Evaluates the whole formula once per group. Only the rows of the last operator reach the
     * collector, so an expression whose final operator finds no matching type branch emits nothing
     * for the group.
     */
    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        // The whole group is materialized into one DataSet; the operand branch below filters
        // copies of it by driver id, once per operand token.
        DataSet ds = DatSetXUtils.getDsFromAlgoxRows(rows, null, this.rowMeta);

        // 表达式参数（后缀表达式数组）
        List<String> postfixExp = (List<String>) this.paramMap.get("exp");
        // Driver ids in this list are read from the custom-driver table rather than from the
        // grouped rows.
        List<Long> materials = (List<Long>) this.paramMap.get("material");
        // 组织
        long orgId = (long) this.paramMap.get("orgId");
        // 核算体系
        long costAccountId = (long) this.paramMap.get("costAccountId");
        // 期间
        long periodId = (long) this.paramMap.get("periodId");
        // 应用编号
        String appId = (String) this.paramMap.get("appId");
        // Selects the join keys in every helper: with it, manuorg joins alongside the other keys;
        // without it, helpers output a literal 0 as manuorg.
        boolean enableMulFactory = (boolean) this.paramMap.get("enableMulFactory");
        // Driver ids in this set are typed as cost objects without reading their allocation class.
        Set<Long> costObjectIdSet = (Set<Long>) this.paramMap.get("costObjectId");

        // 用于保存数据集的栈
        Stack<DataSet> opDsStack = new Stack<>();
        // 保存类型和匹配后值的栈
        Stack<Map<String, Double>> opTypeAndNumberStack = new Stack<>();

        // opResult is declared outside the loop. After the loop it holds the last operator's
        // result, and that result is what gets emitted.
        DataSet opResult = null;

        // In postfix order each operator finds its two operands on top of the stacks: for A B C *
        // +, B and C are combined first and that result is then combined with A. The dataset stack
        // and the type stack always move together.
        for (String number : postfixExp) {
            // 操作符
            if (OPERATOR.indexOf(number) >= 0) {
                String firstType = "", secondType = "";
                double secondValue = 0, firstValue = 0;
                // firstType 和firstValue 分别表示在栈中查询的操作数类型和值
                // secondType 和 secondValue 分别表示当前循环操作数类型和值
                // 计算总是在栈中操作数在左边，此轮循环操作数在右边，所以secondDs 为此轮循环的ds，firstDs为栈中的ds
                DataSet secondDs = opDsStack.pop();
                Map<String, Double> secondTypeMap = opTypeAndNumberStack.pop();
                // Type maps hold at most one entry, so this loop just unpacks it. An empty map,
                // from a token that matched no driver type and was not numeric, leaves the type
                // blank, and no operator branch matches a blank type.
                for (Map.Entry<String, Double> entry : secondTypeMap.entrySet()) {
                    // 设置操作数类型和对应值
                    secondType = entry.getKey();
                    secondValue = entry.getValue();
                }
                DataSet firstDs = opDsStack.pop();
                Map<String, Double> firstTypeMap = opTypeAndNumberStack.pop();
                for (Map.Entry<String, Double> entry : firstTypeMap.entrySet()) {// 通过遍历找到
                    firstType = entry.getKey();
                    firstValue = entry.getValue();
                    // Only the left operand's value column is renamed, so every joined row has
                    // firstValue from the left side and value from the right. A DIGITAL left
                    // operand keeps its DataSet untouched; its number is held in the local
                    // firstValue instead.
                    switch (firstType) {
                        case COSTCENTER:
                            firstDs = firstDs.executeSql(
                                    "select org,manuorg,costcenter,benefcostcenter,value as firstValue");
                            break;
                        case COSTOBJECT:
                            firstDs = firstDs.executeSql(
                                    "select org,manuorg,costcenter,costobject,material,value as firstValue");
                            break;
                        case MATERIAL:
                            firstDs = firstDs.executeSql("select org,manuorg,material,value as firstValue");
                            break;
                        default:
                            break;
                    }
                }
                // 运算后的操作数类型与操作数结合，用于下一轮
                Map<String, Double> opResultTypeMap = new HashMap<>(16);
                // Reset for every operator, so a pair of types with no branch below leaves it null
                // even if an earlier operator produced rows.
                opResult = null;

                switch (number) {
                    case "+":
                        // + and - combine only operands of the same type. Any mixed pair, and two
                        // DIGITAL numbers, which reach the default case, fall through with no
                        // result.
                        if (isSameType(firstType, secondType)) {
                            switch (firstType) {
                                case COSTCENTER:
                                    opResult = doAddOnCostCenter(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap = buildResultType(COSTCENTER);
                                    break;
                                case COSTOBJECT:
                                    opResult = doAddOnCostObject(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(COSTOBJECT);
                                    break;
                                case MATERIAL:
                                    opResult = doAddOnMaterial(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(MATERIAL);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case "-":
                        if (isSameType(firstType, secondType)) {
                            switch (firstType) {
                                case COSTCENTER:
                                    opResult = doSubtractOnCostCenter(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(COSTCENTER);
                                    break;
                                case COSTOBJECT:
                                    opResult = doSubtractOnCostObject(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(COSTOBJECT);
                                    break;
                                case MATERIAL:
                                    opResult = doSubtractOnMaterial(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(MATERIAL);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case "*":
                        // * also accepts mixed pairs: center with object and object with material
                        // yield object-typed rows, and a number scales any driver while keeping
                        // its type. Center with material and two numbers have no branch and give
                        // no result.
                        if (isSameType(firstType, secondType)) {
                            switch (firstType) {
                                case COSTCENTER:
                                    opResult = doMultiplyOnCostCenter(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(COSTCENTER);
                                    break;
                                case COSTOBJECT:
                                    opResult = doMultiplyOnCostObject(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(COSTOBJECT);
                                    break;
                                case MATERIAL:
                                    opResult = doMultiplyOnMaterial(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(MATERIAL);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (firstType) {
                                case COSTCENTER:// Center * Object: Center按benefcostcenter汇总后用Object左连接Center，使用 Object.值 * Center.值
                                    if (COSTOBJECT.equals(secondType)) {
                                        // The object side is passed first so its rows drive the
                                        // join; true tells the helper the center rows carry
                                        // firstValue, so that column is the one summed.
                                        opResult = doMulOnCostObjectToCenter(secondDs, firstDs, true, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (DIGITAL.equals(secondType)) {
                                        // true means the center was the left operand and its
                                        // column is firstValue: center value 5 times 2.0 gives
                                        // 10.0.
                                        opResult = doMultiplyOnDigToCostCenter(firstDs, secondValue, true);
                                        opResultTypeMap  = buildResultType(COSTCENTER);
                                    }
                                    break;
                                case COSTOBJECT: // Object * Center: Center按benefcostcenter汇总后用Object左连接Center，使用 Object.值 * Center.值
                                                 // Object * Material: 用Object按material左连接Material，使用Material.值 * Object.值
                                    if (COSTCENTER.equals(secondType)) {
                                        // false: the center was the right operand, so its value
                                        // column is summed per benefcostcenter before multiplying.
                                        opResult = doMulOnCostObjectToCenter(firstDs, secondDs, false, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (MATERIAL.equals(secondType)) {
                                        // Object rows drive the left join, so every object row is
                                        // kept and gets the quantity of its material.
                                        opResult = doMulOnCostObjectToMaterial(firstDs, secondDs, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (DIGITAL.equals(secondType)) {
                                        opResult = doMultiplyOnDigToCostObject(firstDs, secondValue, true);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    break;
                                case MATERIAL:// Material * Object: 用Object按material左连接Material，使用Material.值 * Object.值
                                    if (COSTOBJECT.equals(secondType)) {
                                        // Arguments are swapped so the object rows drive the left
                                        // join; the product expression is symmetric, so it does
                                        // not matter that here the material side carries
                                        // firstValue.
                                        opResult = doMulOnCostObjectToMaterial(secondDs, firstDs, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (DIGITAL.equals(secondType)) {
                                        opResult = doMulOnDigToMaterial(firstDs, secondValue, true);
                                        opResultTypeMap  = buildResultType(MATERIAL);
                                    }
                                    break;
                                case DIGITAL:
                                    if (COSTCENTER.equals(secondType)) {
                                        // false: the driver is the right operand and still has its
                                        // value column, so the SQL reads value; the DataSet popped
                                        // for the number itself is never read.
                                        opResult = doMultiplyOnDigToCostCenter(secondDs, firstValue, false);
                                        opResultTypeMap  = buildResultType(COSTCENTER);
                                    }
                                    if (COSTOBJECT.equals(secondType)) {
                                        opResult = doMultiplyOnDigToCostObject(secondDs, firstValue, false);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (MATERIAL.equals(secondType)) {
                                        opResult = doMulOnDigToMaterial(secondDs, firstValue, false);
                                        opResultTypeMap  = buildResultType(MATERIAL);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case "/":
                        // / mirrors *, except a number can only be the divisor: a number divided
                        // by a driver has no branch and gives no result, and center divided by
                        // material has none either.
                        if (isSameType(firstType, secondType)) {
                            switch (firstType) {
                                case COSTCENTER:
                                    opResult = doDivideOnCostCenter(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap  = buildResultType(COSTCENTER);
                                    break;
                                case COSTOBJECT:
                                    opResult = doDivideOnCostObject(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap = buildResultType(COSTOBJECT);
                                    break;
                                case MATERIAL:
                                    opResult = doDivideOnMaterial(firstDs, secondDs, enableMulFactory);
                                    opResultTypeMap = buildResultType(MATERIAL);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (firstType) {
                                case COSTCENTER:
                                    if (COSTOBJECT.equals(secondType)) {
                                        // 方法名区分左右
                                        opResult = doDivOnCostCenterToObject(firstDs, secondDs, enableMulFactory);
                                        opResultTypeMap = buildResultType(COSTOBJECT);
                                    }
                                    if (DIGITAL.equals(secondType)) {
                                        // A divisor of 0 yields 0 on every row instead of an
                                        // error.
                                        opResult = doDivideOnDigToCostCenter(firstDs, secondValue);
                                        opResultTypeMap = buildResultType(COSTCENTER);
                                    }
                                    break;
                                case COSTOBJECT:
                                    if (COSTCENTER.equals(secondType)) {
                                        // 方法名区分左右
                                        opResult = doDivOnCostObjectToCenter(firstDs, secondDs, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (MATERIAL.equals(secondType)) {
                                        // 方法名区分左右
                                        opResult = doDivOnCostObjectToMaterial(firstDs, secondDs, false, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (DIGITAL.equals(secondType)) {
                                        opResult = doDivideOnDigToCostObject(firstDs, secondValue);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    break;
                                case MATERIAL:
                                    if (COSTOBJECT.equals(secondType)) {
                                        // 方法名区分左右
                                        opResult = doDivOnCostObjectToMaterial(secondDs, firstDs, true, enableMulFactory);
                                        opResultTypeMap  = buildResultType(COSTOBJECT);
                                    }
                                    if (DIGITAL.equals(secondType)) {
                                        opResult = doDivideOnDigToMaterial(firstDs, secondValue);
                                        opResultTypeMap  = buildResultType(MATERIAL);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Nothing is pushed when this operator gives no result. In that case the two
                // popped operands are discarded and both stacks shrink by two.
                if (opResult != null) {
                    // 把执行过运算的动因取给ds和type，当作一个新动因，继续压栈，成为下次操作的第一个值
                    opDsStack.push(opResult);
                    // add appends to the Stack exactly as push does, keeping it aligned with the
                    // dataset stack.
                    opTypeAndNumberStack.add(opResultTypeMap);
                }

            } else {// 操作数
                Map<String, Double> typeMap = new HashMap<>(16);
                DataSet diyCostDriverDs;
                // isInteger guards the parse, but a digit string beyond the long range still makes
                // Long.valueOf throw NumberFormatException.
                if (isInteger(number) && materials.contains(Long.valueOf(number))) {
                    String algoKey = "kd.macc.cad.algox.function.CostObjectCalculateFunction#reduce";
                    List<QFilter> filters = new ArrayList<>(10);
                    filters.add(new QFilter("org", "=", orgId));
                    filters.add(new QFilter("appnum", "=", appId));
                    filters.add(new QFilter("costdriver.id", "=", Long.parseLong(number)));
                    // Entries are limited to this org, application, driver and costaccount, rows
                    // with an effectperiod of 0 are excluded, and FormulaUtil adds its
                    // period-based effective-date filter.
                    filters.add(new QFilter("effectperiod", "!=", 0L));
                    filters.add(new QFilter("costaccount", "=", costAccountId));
                    filters.add(FormulaUtil.getEffectDateFilter(periodId));

                    diyCostDriverDs = QueryServiceHelper.queryDataSet(algoKey, ENTITY_DIYCOSTDRIVER,
                            "costdriver,org,manuorg,entryentity.matnum as material,entryentity.entryqty as value",
                            filters.toArray(new QFilter[0]), null);

                    // Entry quantities are summed per driver, org, manuorg and material, so one
                    // material listed on several entries becomes a single row: quantities 3 and 4
                    // give 7.
                    diyCostDriverDs = diyCostDriverDs.executeSql(
                            "select costdriver,org,manuorg,material,sum(value) value group by costdriver,org,manuorg,material");
                    typeMap = buildResultType(MATERIAL);

                } else {
                    // copy() is taken before filter so the group DataSet stays available for later
                    // operands. For a numeric literal such as 2.5 this filter still runs and its
                    // rows are pushed, but no digit branch reads them.
                    diyCostDriverDs = ds.copy().filter("costdriver = " + number);

                    // 若number在成本动因中存在，那么number代表指定动因，否则当作数值
                    boolean isExist = false;
                    if (isInteger(number)) {
                        // Only digit-only tokens are looked up in cad_costdriver; a negative or
                        // decimal literal goes straight to the numeric test.
                        isExist = QueryServiceHelper.exists("cad_costdriver", Long.parseLong(number));
                    }
                    if (isExist) {
                        // Ids outside costObjectIdSet, or every id when the set is empty, take
                        // their type from the driver's allocclass. An allocclass other than the
                        // three driver tags yields an empty map, and the operand then matches no
                        // operator branch.
                        if (CadEmptyUtils.isEmpty(costObjectIdSet)
                                || !costObjectIdSet.contains(Long.parseLong(number))) {
                            // 查询动因单据找到动因类型
                            QFilter qFilter = new QFilter("id", "=", Long.parseLong(number));
                            DynamicObject costDriverObject = QueryServiceHelper.queryOne("cad_costdriver",
                                    "allocclass", qFilter.toArray());
                            // If the driver record cannot be read, typeMap stays empty with that
                            // same effect.
                            if (costDriverObject != null) {
                                String allocClass = costDriverObject.getString("allocclass");
                                typeMap = buildResultType(allocClass);
                            }
                        } else {
                            typeMap = buildResultType(COSTOBJECT);
                        }
                    } else {// 判断number是否为数值
                        // A token that is neither a known driver nor numeric also leaves the map
                        // empty. A plain integer such as 5 that is not a driver id becomes DIGITAL
                        // 5.0.
                        if (isNumeric(number)) {
                            typeMap.put(DIGITAL, Double.parseDouble(number));
                        }
                    }
                }
                // Both stacks are pushed together so their entries stay paired by position.
                opTypeAndNumberStack.push(typeMap);
                opDsStack.push(diyCostDriverDs);
            }
        }

        // 最后循环得到的动因数据收集给下个任务节点
        if (opResult != null) {
            // A formula with a single operand runs no operator, so nothing is collected for it.
            for (Row row : opResult) {
                RowX targetRow = new RowX(rowMeta.getFieldCount());
                targetRow.set(rowMeta.getFieldIndex("org"), row.get("org"));
                // Without multi-factory the helpers output a literal 0 as manuorg, but it is not
                // copied; the output row leaves that field unset.
                if (enableMulFactory) {
                    targetRow.set(rowMeta.getFieldIndex("manuorg"), row.get("manuorg"));
                }
                targetRow.set(rowMeta.getFieldIndex("costcenter"), row.get("costcenter"));
                targetRow.set(rowMeta.getFieldIndex("costobject"), row.get("costobject"));
                targetRow.set(rowMeta.getFieldIndex("material"), row.get("material"));
                // A null value is written as BigDecimal.ZERO so every output row carries a number.
                targetRow.set(rowMeta.getFieldIndex("value"),
                        row.getBigDecimal("value") == null ? BigDecimal.ZERO : row.getBigDecimal("value"));
                collector.collect(targetRow);
            }
        }
    }

    // 判断是否为整数
    public static boolean isInteger(String str) {
        // Accepts digits only, with no sign or decimal point: 007 passes, while -3 and 2.5 fail
        // and go to isNumeric. The pattern is compiled on every call.
        if (StringUtils.isBlank(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    // 判断是否为数值
    public static boolean isNumeric(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        // Optional leading minus, at least one digit, then an optional point and more digits: -2.5
        // and 3. pass, while .5, +1 and 1e3 fail and leave the operand untyped.
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        return pattern.matcher(str).matches();
    }

    private boolean isSameType(String firstType, String secondType) {
        // Blank types come from empty type maps; two blank types count as different, so they never
        // enter a same-type branch.
        if (StringUtils.isAnyBlank(firstType, secondType)) {
            return false;
        }
        return StringUtils.equals(firstType, secondType);
    }

    /**
     * 构造运算结果的Map
     * 
     * @param type
     * @return
     */
    private static Map<String, Double> buildResultType(String type) {
        Map<String, Double> resultType = new HashMap<>();
        // One entry with a 0.0 placeholder for the three driver types. Any other string, DIGITAL
        // included, gives an empty map that later reads as a blank type, and a null type makes the
        // switch throw NullPointerException.
        switch (type) {
            case COSTCENTER:
                resultType.put(COSTCENTER, 0.0);
                break;
            case COSTOBJECT:
                resultType.put(COSTOBJECT, 0.0);
                break;
            case MATERIAL:
                resultType.put(MATERIAL, 0.0);
                break;
            default:
                break;
        }
        return resultType;
    }

    /**
     * 除法-材料除以数值
     * 
     * @param opDs       操作数据集
     * @param opValue    操作数值
     * @return
     */
    private DataSet doDivideOnDigToMaterial(DataSet opDs, double opValue) {
        DataSet opResult;
        // Otherwise the double is spliced into the SQL text, so firstValue 9 over 3.0 gives 3.
        if (opValue != 0) {
            opResult = opDs.executeSql("select org, manuorg, material, firstValue / " + opValue + " as value");
        } else {
            opResult = opDs.executeSql("select org, manuorg, material, 0 as value");
        }
        return opResult;
    }

    /**
     * 除法-成本对象除以数值
     * 
     * @param opDs       操作数据集
     * @param opValue    操作数值
     * @return
     */
    private DataSet doDivideOnDigToCostObject(DataSet opDs, double opValue) {
        DataSet opResult;
        // Same rule as the material case, keeping the object keys costcenter, costobject and
        // material.
        if (opValue != 0) {
            opResult = opDs.executeSql("select org, manuorg, costcenter, costobject, material, firstValue / " + opValue
                    + " as value");
        } else {
            opResult = opDs.executeSql("select org, manuorg, costcenter, costobject, material, 0 as value");
        }
        return opResult;
    }

    /**
     * 除法-成本中心除以数值
     * 
     * @param opDs       操作数据集
     * @param opValue    操作数值
     * @return
     */
    private DataSet doDivideOnDigToCostCenter(DataSet opDs, double opValue) {
        DataSet opResult;
        // Same rule for center rows keyed by costcenter and benefcostcenter; a 0 divisor again
        // gives 0 on every row.
        if (opValue != 0) {
            opResult = opDs
                    .executeSql("select org, manuorg, costcenter, benefcostcenter,firstValue / " + opValue + " as value");
        } else {
            opResult = opDs.executeSql("select org, manuorg, costcenter, benefcostcenter,0 as value");
        }
        return opResult;
    }

    /**
     * 乘法-数值乘给成本中心
     * 
     * @param opDs       操作数据集
     * @param opValue    操作数值
     * @param isReverse  直接为true,反过来为false
     * @return
     */
    private DataSet doMultiplyOnDigToCostCenter(DataSet opDs, double opValue, boolean isReverse) {
        String sql;
        // isReverse true means the driver was the left operand, whose column was renamed
        // firstValue; false means it was the right operand and still has value. 2.0 with 5 gives
        // 10.0 either way.
        if (isReverse) {
            sql = "select org, manuorg, costcenter, benefcostcenter," + opValue + " * firstValue as value";
        } else {
            sql = "select org, manuorg, costcenter, benefcostcenter," + opValue + " * value as value";
        }
        return opDs.executeSql(sql);
    }

    /**
     * 乘法-数值乘给成本对象
     * 
     * @param opDs       操作数据集
     * @param opValue    操作数值
     * @param isReverse  直接为true,反过来为false
     * @return
     */
    private DataSet doMultiplyOnDigToCostObject(DataSet opDs, double opValue, boolean isReverse) {
        String sql;
        // Same choice of column as for centers, keeping costcenter, costobject and material on
        // each row.
        if (isReverse) {
            sql = "select org, manuorg, costcenter, costobject, material," + opValue + " * firstValue as value";
        } else {
            sql = "select org, manuorg, costcenter, costobject, material," + opValue + " * value as value";
        }
        return opDs.executeSql(sql);
    }

    /**
     * 乘法-数值乘给材料
     * 
     * @param opDs       操作数据集
     * @param opValue    操作数值
     * @param isReverse  直接为true,反过来为false
     * @return
     */
    private DataSet doMulOnDigToMaterial(DataSet opDs, double opValue, boolean isReverse) {
        String sql;
        // Same choice of column, keeping manuorg and material on each row.
        if (isReverse) {
            sql = "select org, manuorg, material," + opValue + " * firstValue as value";
        } else {
            sql = "select org, manuorg, material," + opValue + " * value as value";
        }
        return opDs.executeSql(sql);
    }

    /**
     * 乘法-两个材料动因相乘
     * 
     * @param firstDs          第一个材料动因数据集
     * @param secondDs         第二个材料动因数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doMultiplyOnMaterial(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        // Each side left-joins the other and the two halves are unioned, so keys from either side
        // appear. A key present on one side only has a null product and gets 0, and distinct drops
        // rows repeated across the halves. First 2 with second 3 gives 6; a key only in first
        // gives 0.
        if (enableMulFactory) {
            leftDs = secondDs.leftJoin(firstDs).on("manuorg", "manuorg").on("material", "material")
                    .select(new String[] { "org", "manuorg", "material", FIRST_MUL_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("material", "material")
                    .select(new String[] { "org", "manuorg", "material", FIRST_MUL_VALUE }).finish();
        } else {
            // Without multi-factory material alone is the key and manuorg is output as 0.
            leftDs = secondDs.leftJoin(firstDs).on("material", "material")
                    .select(new String[] { "org", "0 as manuorg", "material", FIRST_MUL_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("material", "material")
                    .select(new String[] { "org", "0 as manuorg", "material", FIRST_MUL_VALUE }).finish();
        }
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 乘法-两个成本对象相乘
     * 
     * @param firstDs          第一个成本对象数据集
     * @param secondDs         第二个成本对象数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doMultiplyOnCostObject(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        // Keys are manuorg, costcenter and costObject; org and material are carried along. As with
        // materials, a key on one side only gives 0 and a matched key gives the product.
        if (enableMulFactory) {
            leftDs = secondDs.leftJoin(firstDs).on("manuorg", "manuorg").on("costcenter", "costcenter")
                    .on("costObject", "costObject")
                    .select(new String[] { "org", "manuorg", "costcenter", "costobject", "material", FIRST_MUL_VALUE })
                    .finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("costcenter", "costcenter")
                    .on("costObject", "costObject")
                    .select(new String[] { "org", "manuorg", "costcenter", "costobject", "material", FIRST_MUL_VALUE })
                    .finish();
        } else {
            // Without multi-factory manuorg leaves the key and is output as 0.
            leftDs = secondDs.leftJoin(firstDs).on("costcenter", "costcenter").on("costObject", "costObject")
                    .select(new String[] { "org", "0 as manuorg", "costcenter", "costobject", "material",
                            FIRST_MUL_VALUE })
                    .finish();
            rightDs = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("costObject", "costObject")
                    .select(new String[] { "org", "0 as manuorg", "costcenter", "costobject", "material",
                            FIRST_MUL_VALUE })
                    .finish();
        }
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 减法-两个材料动因相减
     * 
     * @param firstDs          材料动因数据集
     * @param secondDs         材料动因数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doSubtractOnMaterial(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet opResult;
        // Only the left operand's keys survive: right-only keys are dropped, and unmatched left
        // rows keep firstValue. 10 minus 4 gives 6, and 10 with no match stays 10.
        if (enableMulFactory) {
            opResult = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("material", "material")
                    .select(new String[] { "org", "manuorg", "material",
                            "(case when (firstValue - value) != null then (firstValue - value) else firstValue end) as value" })
                    .finish();
        } else {
            opResult = firstDs.leftJoin(secondDs).on("material", "material")
                    .select(new String[] { "org", "0 as manuorg", "material",
                            "(case when (firstValue - value) != null then (firstValue - value) else firstValue end) as value" })
                    .finish();
        }
        return opResult;
    }

    /**
     * 减法-两个成本对象相减
     * 
     * @param firstDs          成本对象数据集
     * @param secondDs         成本对象数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doSubtractOnCostObject(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet opResult;
        if (enableMulFactory) {
            // Same rule as for materials, keyed by manuorg, costcenter and costObject; right-only
            // cost objects are dropped.
            opResult = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("costcenter", "costcenter")
                    .on("costObject", "costObject")
                    .select(new String[] { "org", "manuorg", "costcenter", "costobject", "material",
                            "(case when (firstValue - value) != null then (firstValue - value) else firstValue end) as value" })
                    .finish();
        } else {
            opResult = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("costObject", "costObject")
                    .select(new String[] { "org", "0 as manuorg", "costcenter", "costobject", "material",
                            "(case when (firstValue - value) != null then (firstValue - value) else firstValue end) as value" })
                    .finish();
        }
        return opResult;
    }

    /**
     * 加法-两个材料动因相加
     * 
     * @param firstDs          材料动因数据集
     * @param secondDs         材料动因数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doAddOnMaterial(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        if (enableMulFactory) {
            // When the sum is null, FIRST_ADD_VALUE falls back to whichever side is present: first
            // 2 with second 3 gives 5, and a key only in second keeps 3.
            leftDs = secondDs.leftJoin(firstDs).on("manuorg", "manuorg").on("material", "material")
                    .select(new String[] { "org", "manuorg", "material", FIRST_ADD_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("material", "material")
                    .select(new String[] { "org", "manuorg", "material", FIRST_ADD_VALUE }).finish();
        } else {
            leftDs = secondDs.leftJoin(firstDs).on("material", "material")
                    .select(new String[] { "org", "0 as manuorg", "material", FIRST_ADD_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("material", "material")
                    .select(new String[] { "org", "0 as manuorg", "material", FIRST_ADD_VALUE }).finish();
        }
        // Keys are taken from either side as in multiplication. A key present on only one side
        // keeps that side's value.
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 加法-两个成本对象相加
     * 
     * @param firstDs          成本对象数据集
     * @param secondDs         成本对象数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doAddOnCostObject(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        if (enableMulFactory) {
            // Keyed by manuorg, costcenter and costObject, with the same fallback to the side that
            // is present.
            leftDs = secondDs.leftJoin(firstDs).on("manuorg", "manuorg").on("costcenter", "costcenter")
                    .on("costObject", "costObject")
                    .select(new String[] { "org", "manuorg", "costcenter", "costobject", "material",
                            FIRST_ADD_VALUE })
                    .finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("costcenter", "costcenter")
                    .on("costObject", "costObject")
                    .select(new String[] { "org", "manuorg", "costcenter", "costobject", "material",
                            FIRST_ADD_VALUE })
                    .finish();
        } else {
            leftDs = secondDs.leftJoin(firstDs).on("costcenter", "costcenter").on("costObject", "costObject")
                    .select(new String[] { "org", "0 as manuorg", "costcenter", "costobject", "material",
                            FIRST_ADD_VALUE })
                    .finish();
            rightDs = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("costObject", "costObject")
                    .select(new String[] { "org", "0 as manuorg", "costcenter", "costobject", "material",
                            FIRST_ADD_VALUE })
                    .finish();
        }
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 乘法-成本对象乘给材料
     * 
     * @param firstDs  成本对象数据集
     * @param secondDs 材料动因数据集
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doMulOnCostObjectToMaterial(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        // Every object row is kept and matched on material, plus manuorg with multi-factory. A
        // material with no quantity gives a null product and 0. Object 4 with material 2.5 gives
        // 10, and an object row matching several material rows yields one row per match.
        String value = "(case when (value * firstValue) != null then (value * firstValue) else 0 end) as value";
        DataSet opResult;
        if(enableMulFactory){
            opResult = firstDs.leftJoin(secondDs).on("manuorg", "manuorg").on("material", "material").select(new String[] {
            "org","manuorg", "costcenter", "costobject", "material", value }).finish();
        }else{
            opResult = firstDs.leftJoin(secondDs).on("material", "material").select(new String[] {
                "org","0 as manuorg", "costcenter", "costobject", "material", value }).finish();
        }
        return opResult;
    }

    /**
     * 乘法-成本对象乘给成本中心 isSwitch：true 成本中心乘给成本对象；false 成本对象乘给成本中心
     * 
     * @param firstDs   成本对象数据集
     * @param secondDs  成本中心数据集
     * @param isSwitch  是否前后调换
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doMulOnCostObjectToCenter(DataSet firstDs, DataSet secondDs, boolean isSwitch, boolean enableMulFactory) {
        // Center rows are first summed per benefcostcenter, then each object row takes the total
        // for its own costcenter. sumStr names the column to sum: firstValue when the center was
        // the left operand, value when it was the right. Centers 2 and 3 under B with object 4 in
        // costcenter B give 5 × 4 = 20; objects whose costcenter has no total get 0.
        String value = "(case when (value * firstValue) != null then (value * firstValue) else 0 end) as value";
        String sumStr;
        if (isSwitch) {
            sumStr = "firstValue";
        } else {
            sumStr = "value";
        }
        DataSet opResult;
        if(enableMulFactory){
        secondDs = secondDs.groupBy(new String[] { "org","manuorg", "benefcostcenter" }).sum(sumStr).finish();
        opResult = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("costcenter", "benefcostcenter").select(new String[] { "org","manuorg", "costcenter",
                "costobject", "material", value }).finish();
        }else{
            secondDs = secondDs.groupBy(new String[] { "org", "benefcostcenter" }).sum(sumStr).finish();
            opResult = firstDs.leftJoin(secondDs).on("costcenter", "benefcostcenter").select(new String[] { "org","0 as manuorg",
                "costcenter", "costobject", "material", value }).finish();
        }
        return opResult;
    }
    
    /**
     * 除法-成本对象除材料
     * 
     * @param firstDs
     * @param secondDs
     * @param isSwitch 材料除成本对象则是true
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doDivOnCostObjectToMaterial(DataSet firstDs, DataSet secondDs, boolean isSwitch, boolean enableMulFactory) {
        // Division runs as multiplication by the reciprocal of the divisor's value column, which
        // still holds value because it was the right operand. true inverts the object rows, false
        // inverts the material rows, and a 0 divisor leads to 0.
        if (isSwitch) {
            firstDs =firstDs.executeSql(
                    "select org,manuorg,costcenter,costobject,material," + DIV_VALUE);
        } else {
            secondDs = secondDs.executeSql(
                    "select org,manuorg,material," + DIV_VALUE);
        }
        return doMulOnCostObjectToMaterial(firstDs, secondDs,enableMulFactory);
    }
    
    /**
     * 除法-成本对象除成本中心
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doDivOnCostObjectToCenter(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        // The centre rows are summed per benefcostcenter as for multiplication, and the reciprocal
        // is taken of that total. Centre rows 2 and 4 and an object value of 8 give 8 / 6.
        String keys = enableMulFactory ? "org,manuorg,benefcostcenter" : "org,benefcostcenter";
        secondDs = secondDs.groupBy(keys.split(",")).sum("value").finish().executeSql("select " + keys + "," + DIV_VALUE);
        // The multiply step groups again on the same keys, which now hold one row each, so the
        // inverted totals pass through unchanged.
        return doMulOnCostObjectToCenter(firstDs, secondDs, false, enableMulFactory);
    }
    
    /**
     * 除法-成本中心除成本对象只能反过来算
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doDivOnCostCenterToObject(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        // Each object value is inverted row by row, not summed, before the center totals are
        // formed and multiplied in: center rows 2 and 4 with object 4 give 6 × 0.25 = 1.5. true is
        // passed because the center side carries firstValue.
        secondDs = secondDs.executeSql("select org,manuorg,costcenter,costobject,material," + DIV_VALUE);
        return doMulOnCostObjectToCenter(secondDs, firstDs, true, enableMulFactory);
    }
    
    
    /**
     * 除法-两个材料动因相除
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doDivideOnMaterial(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        // Both halves use FIRST_DIV_VALUE: a matched key gives firstValue / value, while a key on
        // one side only or a 0 divisor gives 0. First 6 with second 3 gives 2.
        if(enableMulFactory){
            leftDs = secondDs.leftJoin(firstDs).on("manuorg","manuorg").on("material", "material")
            .select(new String[] { "org","manuorg", "material", FIRST_DIV_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("material", "material")
            .select(new String[] { "org","manuorg", "material", FIRST_DIV_VALUE }).finish();
        }else{
            leftDs = secondDs.leftJoin(firstDs).on("material", "material")
            .select(new String[] { "org","0 as manuorg", "material", FIRST_DIV_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on( "material", "material")
            .select(new String[] { "org","0 as manuorg", "material", FIRST_DIV_VALUE }).finish();
        }
    return leftDs.union(rightDs).distinct();
}

    /**
     * 除法-两个成本对象相除
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doDivideOnCostObject(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        // Same two-sided rule keyed by manuorg, costcenter and costObject.
        if(enableMulFactory){
            leftDs = secondDs.leftJoin(firstDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("costObject", "costObject")
            .select(new String[] { "org","manuorg", "costcenter", "costobject", "material", FIRST_DIV_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("costObject", "costObject")
            .select(new String[] { "org","manuorg", "costcenter", "costobject", "material", FIRST_DIV_VALUE }).finish();
        }else{
            leftDs = secondDs.leftJoin(firstDs).on("costcenter", "costcenter").on("costObject", "costObject")
            .select(new String[] { "org","0 as manuorg", "costcenter", "costobject", "material", FIRST_DIV_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("costObject", "costObject")
            .select(new String[] { "org","0 as manuorg", "costcenter", "costobject", "material", FIRST_DIV_VALUE }).finish();
        }
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 减法-两个成本中心动因相减
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doSubtractOnCostCenter(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet opResult;
        // Keyed by manuorg, costcenter and benefcostcenter; right-only pairs are dropped and
        // unmatched left rows keep firstValue.
        if(enableMulFactory){
            opResult = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","manuorg", "costcenter", "benefcostcenter",
                    "(case when (firstValue - value) != null then (firstValue - value) else firstValue end) as value" })
            .finish();
        }else{
            opResult = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","0 as manuorg", "costcenter", "benefcostcenter",
                    "(case when (firstValue - value) != null then (firstValue - value) else firstValue end) as value" })
            .finish();
        }
        return opResult;
    }
    
    /**
     * 加法-两个成本中心动因相加
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doAddOnCostCenter(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        // Two-sided union keyed by manuorg, costcenter and benefcostcenter; a pair on one side
        // only keeps that side's value.
        if(enableMulFactory){
            leftDs = secondDs.leftJoin(firstDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","manuorg", "costcenter", "benefcostcenter", FIRST_ADD_VALUE })
            .finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","manuorg", "costcenter", "benefcostcenter", FIRST_ADD_VALUE })
            .finish();
        }else{
            leftDs = secondDs.leftJoin(firstDs).on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","0 as manuorg", "costcenter", "benefcostcenter", FIRST_ADD_VALUE })
            .finish();
            rightDs = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","0 as manuorg", "costcenter", "benefcostcenter", FIRST_ADD_VALUE })
            .finish();
        }
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 乘法-两个成本中心动因相乘
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doMultiplyOnCostCenter(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet leftDs, rightDs;
        // Two-sided union as for materials; a center pair on one side only gives 0.
        if(enableMulFactory){
            leftDs = secondDs.leftJoin(firstDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","manuorg", "costcenter", "benefcostcenter", FIRST_MUL_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","manuorg", "costcenter", "benefcostcenter", FIRST_MUL_VALUE }).finish();
        }else{
            leftDs = secondDs.leftJoin(firstDs).on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","0 as manuorg", "costcenter", "benefcostcenter", FIRST_MUL_VALUE }).finish();
            rightDs = firstDs.leftJoin(secondDs).on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","0 as manuorg", "costcenter", "benefcostcenter", FIRST_MUL_VALUE }).finish();
        }
        return leftDs.union(rightDs).distinct();
    }

    /**
     * 除法-两个成本中心动因相除
     * 
     * @param firstDs
     * @param secondDs
     * @param enableMulFactory 是否启用多工厂
     * @return
     */
    private static DataSet doDivideOnCostCenter(DataSet firstDs, DataSet secondDs, boolean enableMulFactory) {
        DataSet opResult;
        // Unlike the material and object divides, only the left operand's keys are kept:
        // right-only center pairs are dropped, and unmatched left rows or zero divisors give 0.
        if(enableMulFactory){
            opResult = firstDs.leftJoin(secondDs).on("manuorg","manuorg").on("costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","manuorg", "costcenter", "benefcostcenter", FIRST_DIV_VALUE }).finish();
        }else{
            opResult = firstDs.leftJoin(secondDs).on( "costcenter", "costcenter").on("benefcostcenter", "benefcostcenter")
            .select(new String[] { "org","0 as manuorg", "costcenter", "benefcostcenter", FIRST_DIV_VALUE }).finish();
        }
        return opResult;
    }
}

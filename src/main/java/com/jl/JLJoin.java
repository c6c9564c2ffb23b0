/*
 * Builds SQL join queries from entity classes and lambda property references, runs them as raw SQL
 * text through a MyBatis mapper, and maps the result rows back onto objects. A chain starts at
 * from(), which makes a Join holding the FROM clause and the select list. inner/left/right add
 * joined tables and yield a JoinOn, whose on() creates a Where that collects ON and WHERE
 * conditions; Group and Order wrap that Where to add GROUP BY and ORDER BY. Where, Group and Order
 * can each count, fetch one object, a list or a page. Joined-table columns are aliased as
 * camelCase table + "$" + property so that map2Object can route them into nested objects.
 */
package com.jl;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.jl.JLLambda.JLFunction;
import com.jl.JLReflect.PropertyReflect;
import com.jl.JLTuple.Tuple3;
import com.jl.JLTuple.Tuple4;
import com.jl.annotation.JLTableName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring bean whose from() starts every query chain; the mapper sits in a static field so the
 * static nested builders and Util can run SQL without a reference to the bean.
 */
@Component
public class JLJoin {

    /**
     * Shared by every chain and every Util.exec call; it holds whichever Mapper Spring injected
     * last.
     */
    private static JLJoin.Util.Mapper mapper;

    /**
     * Setter injection writes into the static field; required = false lets the context start
     * without a Mapper bean, in which case the field stays null.
     */
    @Autowired(required = false)
    private void setBaseMapper(JLJoin.Util.Mapper mapper) {
        JLJoin.mapper = mapper;
    }

    /**
     * Produces "from tab as tab" and a select list whose master columns are aliased by their bare
     * property names; the lambdas name properties to leave out of the select list, not the ones to
     * include.
     */
    public <T> Join from(Class<T> entity, JLFunction<T, ?>... jlFunction) {
        String str = Util.getJoin(entity, Util.FROM);
        String select = Util.getSelects(entity, true, jlFunction);
        return new Join(str, entity, select);
    }

    /**
     * Holds the FROM text (pstr), the master entity, the select list shared by the whole chain
     * (pselect) and the join clauses added directly on this object (str).
     */
    public static class Join {

        private String pstr;
        private Class<?> pentity;
        private String pselect;
        private String str = "";

        public Join(String str, Class<?> entity, String select) {
            this.pstr = str;
            this.pentity = entity;
            this.pselect = select;
        }

        /**
         * Appends " <way> tab as tab" to the join text and the joined table's columns, aliased
         * with "$", to the shared select list, so the column list grows in the same order the
         * tables are joined.
         */
        private <T> void set(Class<T> entity, String way, JLFunction<T, ?>... jlFunction) {
            str = str + Util.getJoin(entity, " " + way);
            pselect = pselect + "," + Util.getSelects(entity, false, jlFunction);
        }

        /**
         * Each call returns a new JoinOn around this same Join; later joins made on that JoinOn
         * are kept in its own text, but their columns still go into this Join's pselect.
         */
        public <T> JoinOn inner(Class<T> entity, JLFunction<T, ?>... jlFunction) {
            set(entity, Util.JOIN, jlFunction);
            return new JoinOn(this);
        }

        public <T> JoinOn left(Class<T> entity, JLFunction<T, ?>... jlFunction) {
            set(entity, Util.LEFT_JOIN, jlFunction);
            return new JoinOn(this);
        }

        public <T> JoinOn right(Class<T> entity, JLFunction<T, ?>... jlFunction) {
            set(entity, Util.RIGHT_JOIN, jlFunction);
            return new JoinOn(this);
        }

        String getPstr() {
            return this.pstr;
        }

        Class<?> getPentity() {
            return this.pentity;
        }

        String getPselect() {
            return this.pselect;
        }

        String getStr() {
            return this.str;
        }

        void setPstr(final String pstr) {
            this.pstr = pstr;
        }

        void setPentity(final Class<?> pentity) {
            this.pentity = pentity;
        }

        void setPselect(final String pselect) {
            this.pselect = pselect;
        }

        void setStr(final String str) {
            this.str = str;
        }
    }

    /**
     * Collects the joins made after the first one; because its select columns are written into the
     * wrapped Join, a single select list covers every table in the chain.
     */
    public static class JoinOn {

        private Join join;
        private String str = "";

        public JoinOn(Join join) {
            this.join = join;
        }

        private <T> void set(Class<T> entity, String way, JLFunction<T, ?>... jlFunction) {
            str = str + Util.getJoin(entity, " " + way);
            // Reads and rewrites the Join's pselect rather than keeping a separate list, which is
            // why the queries built in Where only ever consult join.getPselect().
            join.setPselect(join.getPselect() + "," + Util.getSelects(entity, false, jlFunction));
        }

        public <T> JoinOn inner(Class<T> entity, JLFunction<T, ?>... jlFunction) {
            set(entity, Util.JOIN, jlFunction);
            return this;
        }

        public <T> JoinOn left(Class<T> entity, JLFunction<T, ?>... jlFunction) {
            set(entity, Util.LEFT_JOIN, jlFunction);
            return this;
        }

        public <T> JoinOn right(Class<T> entity, JLFunction<T, ?>... jlFunction) {
            set(entity, Util.RIGHT_JOIN, jlFunction);
            return this;
        }

        /**
         * Starts the condition stage with the first ON equality; when the SQL is built, all join
         * texts come first and one "on (...)" group follows the last joined table.
         */
        public <A, B> Where on(JLFunction<A, ?> jlFunction1, JLFunction<B, ?> jlFunction2) {
            return new Where(jlFunction1, jlFunction2, this);
        }

        Join getJoin() {
            return this.join;
        }

        String getStr() {
            return this.str;
        }

        void setJoin(final Join join) {
            this.join = join;
        }

        void setStr(final String str) {
            this.str = str;
        }
    }

    /**
     * Holds the ON conditions (onStr) and the WHERE conditions (str) separately; last records the
     * previous call so the next condition knows whether to join with " or " or " and ".
     */
    public static class Where {

        /**
         * Gives access to the Join's FROM text, join texts and select list when the SQL is
         * assembled.
         */
        private JoinOn joinOn;
        private String last;
        private String str = "";
        private String onStr = "";

        public <A, B> Where(JLFunction<A, ?> jlFunction1, JLFunction<B, ?> jlFunction2, JoinOn joinOn) {
            this.joinOn = joinOn;
            onStr = onStr + Util.getOn(jlFunction1, jlFunction2);
        }

        /**
         * An ON condition added after another is joined with " and " unless the call just before
         * was or().
         */
        public <A, B> Where on(JLFunction<A, ?> jlFunction1, JLFunction<B, ?> jlFunction2) {
            logicArithmeticOn();
            onStr = onStr + Util.getOn(jlFunction1, jlFunction2);
            this.last = "on";
            return this;
        }

        /**
         * Only records the choice; the connector is written when the next condition is added, and
         * " and " is used anyway whenever last is anything other than "or".
         */
        public Where and() {
            this.last = "and";
            return this;
        }

        public Where or() {
            this.last = "or";
            return this;
        }

        /**
         * Adds a connector only when a condition already exists, so the first condition never gets
         * one, and an or() before the first condition has no effect.
         */
        private void logicArithmetic() {
            if (!"".equals(str)) {
                str = str + ("or".equals(last) ? " or " : " and ");
            }
        }

        private void logicArithmeticOn() {
            if (!"".equals(onStr)) {
                onStr = onStr + ("or".equals(last) ? " or " : " and ");
            }
        }

        /**
         * A value that fails Util.valid adds nothing, yet last is still overwritten, so a pending
         * or() is lost: eq(a, 1).or().eq(b, null).eq(c, 3) gives "a.col='1' and c.col='3'".
         */
        public <T, R> Where eq(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.EQ);
            }
            this.last = "eq";
            return this;
        }

        public <T, R> Where lt(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.LT);
            }
            this.last = "lt";
            return this;
        }

        public <T, R> Where gt(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.GT);
            }
            this.last = "gt";
            return this;
        }

        public <T, R> Where le(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.LE);
            }
            this.last = "le";
            return this;
        }

        public <T, R> Where ge(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.GE);
            }
            this.last = "ge";
            return this;
        }

        /**
         * The value is wrapped in % on both sides before quoting, so "abc" becomes the literal
         * '%abc%', a substring match.
         */
        public <T, R> Where like(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, "%" + value + "%", " " + Util.LIKE + " ");
            }
            this.last = "like";
            return this;
        }

        public <T, R> Where ne(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.NE);
            }
            this.last = "ne";
            return this;
        }

        /**
         * The operator is passed with surrounding spaces because getWhere compares against exactly
         * " in " and " not in " to decide whether to render a parenthesised list; an empty list is
         * skipped by Util.valid.
         */
        public <T, R> Where in(JLFunction<T, R> jlFunction, List value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, " " + Util.IN + " ");
            }
            this.last = "in";
            return this;
        }

        public <T, R> Where notIn(JLFunction<T, R> jlFunction, List value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, " " + Util.NOTIN + " ");
            }
            this.last = "notIn";
            return this;
        }

        /**
         * Inserts the Brackets text wrapped in parentheses as one condition, joined to the
         * previous one like any other; an empty Brackets adds nothing.
         */
        public Where brackets(Brackets brackets) {
            if (!StringUtils.isEmpty(brackets.getStr())) {
                logicArithmetic();
                str = str + "(" + brackets.getStr() + ")";
            }
            this.last = "brackets";
            return this;
        }

        /**
         * Passes an empty group string, which tells Order to emit no GROUP BY.
         */
        public <T> Order asc(JLFunction<T, ?> jlFunction) {
            return new Order(jlFunction, Util.ASC,this, "");
        }

        public <T> Order desc(JLFunction<T, ?> jlFunction) {
            return new Order(jlFunction, Util.DESC, this, "");
        }

        /**
         * Creating the Group also appends ",count(*) as count" to the Join's select list; the
         * change stays on the shared Join for every later query built from the same chain.
         */
        public <T> Group group(JLFunction<T, ?> jlFunction) {
            return new Group(jlFunction, this);
        }

        /**
         * Produces "select count(*) as count from a as a join b as b on (a.x = b.y) where (...)",
         * with the where part only when some condition was actually added; Util.exec reads the
         * "count" column.
         */
        public int count() {
            String sql = String.format("select count(*) as count %s on (%s)", joinOn.getJoin().getPstr() + joinOn.getJoin().getStr() + joinOn.getStr(), onStr);
            if (!"".equals(str)) {
                sql =String.format("%s where (%s)", sql, str);
            }
            return Util.exec(sql);
        }

        /**
         * Runs the full query with no limit and maps only the first row; an empty result gives
         * null.
         */
        public <T> T object(Class<T> result) {
            String sql = String.format("select %s %s on (%s)", joinOn.getJoin().getPselect(), joinOn.getJoin().getPstr() + joinOn.getJoin().getStr() + joinOn.getStr(), onStr);
            if (!"".equals(str)) {
                sql =String.format("%s where (%s)", sql, str);
            }
            List<T> list = Util.exec(sql, result);
            if (list.size() > 0) {
                return list.get(0);
            }
            return null;
        }

        public <T> List<T> list(Class<T> result) {
            String sql = String.format("select %s %s on (%s)", joinOn.getJoin().getPselect(), joinOn.getJoin().getPstr() + joinOn.getJoin().getStr() + joinOn.getStr(), onStr);
            if (!"".equals(str)) {
                sql =String.format("%s where (%s)", sql, str);
            }
            return Util.exec(sql, result);
        }

        /**
         * Issues two queries: the count for the total, then the page itself. The offset is
         * (current - 1) * size, so page 3 of size 10 gives "limit 20,10".
         */
        public <T> IPage<T> page(Class<T> result, IPage<T> page) {
            int count = count();
            String sql = String.format("select %s %s on (%s)", joinOn.getJoin().getPselect(), joinOn.getJoin().getPstr() + joinOn.getJoin().getStr() + joinOn.getStr(), onStr);
            if (!"".equals(str)) {
                sql =String.format("%s where (%s)", sql, str);
            }
            sql = String.format("%s limit %d,%d", sql, (page.getCurrent() - 1) * page.getSize(), page.getSize());
            List<T> list = Util.exec(sql, result);
            page.setTotal(count);
            page.setRecords(list);
            return page;
        }

        JoinOn getJoinOn() {
            return this.joinOn;
        }

        String getLast() {
            return this.last;
        }

        String getStr() {
            return this.str;
        }

        String getOnStr() {
            return this.onStr;
        }

        void setJoinOn(final JoinOn joinOn) {
            this.joinOn = joinOn;
        }

        void setLast(final String last) {
            this.last = last;
        }

        void setStr(final String str) {
            this.str = str;
        }

        void setOnStr(final String onStr) {
            this.onStr = onStr;
        }
    }

    /**
     * Standalone condition builder following the same connector and skipping rules as Where; it
     * runs nothing itself and is only read through Where.brackets.
     */
    public static class Brackets {

        private String str = "";
        private String last;

        /**
         * The first condition gets no connector, so a Brackets that starts with or() behaves as if
         * it started with and().
         */
        private void logicArithmetic() {
            if (!"".equals(str)) {
                str = str + ("or".equals(last) ? " or " : " and ");
            }
        }

        public Brackets and() {
            this.last = "and";
            return this;
        }

        public Brackets or() {
            this.last = "or";
            return this;
        }

        public <T, R> Brackets eq(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.EQ);
            }
            this.last = "eq";
            return this;
        }

        public <T, R> Brackets lt(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.LT);
            }
            this.last = "lt";
            return this;
        }

        public <T, R> Brackets gt(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.GT);
            }
            this.last = "gt";
            return this;
        }

        public <T, R> Brackets le(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.LE);
            }
            this.last = "le";
            return this;
        }

        public <T, R> Brackets ge(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.GE);
            }
            this.last = "ge";
            return this;
        }

        public <T, R> Brackets like(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, "%" + value + "%", " " + Util.LIKE + " ");
            }
            this.last = "like";
            return this;
        }

        public <T, R> Brackets ne(JLFunction<T, R> jlFunction, R value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, Util.NE);
            }
            this.last = "ne";
            return this;
        }

        public <T> Brackets in(JLFunction<T, ?> jlFunction, List value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, " " + Util.IN + " ");
            }
            this.last = "in";
            return this;
        }

        public <T> Brackets notIn(JLFunction<T, ?> jlFunction, List value) {
            if (Util.valid(value)) {
                logicArithmetic();
                str = str + Util.getWhere(jlFunction, value, " " + Util.NOTIN + " ");
            }
            this.last = "notIn";
            return this;
        }

        String getStr() {
            return this.str;
        }

        String getLast() {
            return this.last;
        }

        void setStr(final String str) {
            this.str = str;
        }

        void setLast(final String last) {
            this.last = last;
        }
    }

    /**
     * Adds one GROUP BY column; an Order created from it carries that column so grouping still
     * applies once ordering is added.
     */
    public static class Group {
        private Where where;
        private String str = "";

        public <T> Group(JLFunction<T, ?> jlFunction, Where where) {
            // The group column is rendered as tab.column without a direction, using the same
            // table-name rule as the other clauses.
            str = str + Util.getGroup(jlFunction);
            where.getJoinOn().getJoin().setPselect(where.getJoinOn().getJoin().getPselect() + ",count(*) as count");
            this.where = where;
        }

        public <T> Order asc(JLFunction<T, ?> jlFunction) {
            return new Order(jlFunction, Util.ASC, where, this.str);
        }

        public <T> Order desc(JLFunction<T, ?> jlFunction) {
            return new Order(jlFunction, Util.DESC, where, this.str);
        }

        /**
         * Wraps the grouped query as a derived table named grouped, so the result is the number of
         * groups rather than the number of rows: 3 distinct values over 10 rows count as 3.
         */
        public int count() {
            String sql = String.format("select count(*) as count %s on (%s)", where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            sql = String.format("select count(*) as count from (%s group by %s) as grouped", sql, str);
            return Util.exec(sql);
        }

        public <T> T object(Class<T> result) {
            String sql = String.format("select %s %s on (%s)", where.getJoinOn().getJoin().getPselect(), where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            // GROUP BY is placed after the where part and before any limit, which is the order SQL
            // requires.
            sql = String.format("%s group by %s", sql, str);
            List<T> list = Util.exec(sql, result);
            if (list.size() > 0) {
                return list.get(0);
            }
            return null;
        }

        public <T> List<T> list(Class<T> result) {
            String sql = String.format("select %s %s on (%s)", where.getJoinOn().getJoin().getPselect(), where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            sql = String.format("%s group by %s", sql, str);
            return Util.exec(sql, result);
        }

        /**
         * The total comes from the grouped count, so it matches the number of grouped rows the
         * pages walk through.
         */
        public <T> IPage<T> page(Class<T> result, IPage<T> page) {
            int count = count();
            String sql = String.format("select %s %s on (%s)", where.getJoinOn().getJoin().getPselect(), where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            sql = String.format("%s group by %s", sql, str);
            sql = String.format("%s limit %d,%d", sql, (page.getCurrent() - 1) * page.getSize(), page.getSize());
            List<T> list = Util.exec(sql, result);
            page.setTotal(count);
            page.setRecords(list);
            return page;
        }

        Where getWhere() {
            return this.where;
        }

        String getStr() {
            return this.str;
        }

        void setWhere(final Where where) {
            this.where = where;
        }

        void setStr(final String str) {
            this.str = str;
        }
    }

    /**
     * Accumulates ORDER BY terms; num counts them, and since the constructor already adds one term
     * and sets num to 1, chained asc/desc calls always prepend a comma.
     */
    public static class Order {
        private Where where;
        private String str = "";
        /**
         * Empty when the Order was made from a Where, otherwise the group column; each query
         * method checks it to decide whether to add GROUP BY.
         */
        private String groupStr;
        private int num = 0;

        public <T> Order(JLFunction<T, ?> jlFunction, String by, Where where, String groupStr) {
            str = str + Util.getOrder(jlFunction, by);
            this.groupStr = groupStr;
            num++;
            this.where = where;
        }

        public <T> Order asc(JLFunction<T, ?> jlFunction) {
            if (num > 0) {
                str = str + "," + Util.getOrder(jlFunction, Util.ASC);
            } else {
                str = str + Util.getOrder(jlFunction, Util.ASC);
            }
            num++;
            return this;
        }

        public <T> Order desc(JLFunction<T, ?> jlFunction) {
            if (num > 0) {
                str = str + "," + Util.getOrder(jlFunction, Util.DESC);
            } else {
                str = str + Util.getOrder(jlFunction, Util.DESC);
            }
            num++;
            return this;
        }

        /**
         * Ordering is left out of the count, since it does not change the number of rows; with a
         * group column the count is taken over groups as in Group.count.
         */
        public int count() {
            String sql = String.format("select count(*) as count %s on (%s)", where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            if (!"".equals(groupStr)) {
                sql = String.format("select count(*) as count from (%s group by %s) as grouped", sql, groupStr);
            }
            return Util.exec(sql);
        }

        public <T> T object(Class<T> result) {
            String sql = String.format("select %s %s on (%s)", where.getJoinOn().getJoin().getPselect(), where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            if (!"".equals(groupStr)) {
                sql = String.format("%s group by %s", sql, groupStr);
            }
            // ORDER BY is always added because the constructor guarantees at least one term; it
            // comes after GROUP BY and before limit.
            sql = String.format("%s order by %s", sql, str);
            List<T> list = Util.exec(sql, result);
            if (list.size() > 0) {
                return list.get(0);
            }
            return null;
        }

        public <T> List<T> list(Class<T> result) {
            String sql = String.format("select %s %s on (%s)", where.getJoinOn().getJoin().getPselect(), where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            if (!"".equals(groupStr)) {
                sql = String.format("%s group by %s", sql, groupStr);
            }
            sql = String.format("%s order by %s", sql, str);
            return Util.exec(sql, result);
        }

        public <T> IPage<T> page(Class<T> result, IPage<T> page) {
            int count = count();
            String sql = String.format("select %s %s on (%s)", where.getJoinOn().getJoin().getPselect(), where.getJoinOn().getJoin().getPstr() + where.getJoinOn().getJoin().getStr() + where.getJoinOn().getStr(), where.getOnStr());
            if (!"".equals(where.getStr())) {
                sql =String.format("%s where (%s)", sql, where.getStr());
            }
            if (!"".equals(groupStr)) {
                sql = String.format("%s group by %s", sql, groupStr);
            }
            sql = String.format("%s order by %s", sql, str);
            sql = String.format("%s limit %d,%d", sql, (page.getCurrent() - 1) * page.getSize(), page.getSize());
            List<T> list = Util.exec(sql, result);
            page.setTotal(count);
            page.setRecords(list);
            return page;
        }

        Where getWhere() {
            return this.where;
        }

        String getStr() {
            return this.str;
        }

        String getGroupStr() {
            return this.groupStr;
        }

        int getNum() {
            return this.num;
        }

        void setWhere(final Where where) {
            this.where = where;
        }

        void setStr(final String str) {
            this.str = str;
        }

        void setGroupStr(final String groupStr) {
            this.groupStr = groupStr;
        }

        void setNum(final int num) {
            this.num = num;
        }
    }

    /**
     * Turns lambda property references into SQL fragments using the entity's TableName value, and
     * runs the SQL through the shared mapper.
     */
    public static class Util {

        /**
         * The join keywords and comparison operators are inserted into the SQL text exactly as
         * written; the comparison operators carry no spaces, while like, in and not in get spaces
         * added by their callers.
         */
        public static final String JOIN = "join";

        public static final String LEFT_JOIN = "left join";

        public static final String RIGHT_JOIN = "right join";

        public static final String FROM = "from";

        public static final String EQ = "=";

        public static final String LT = "<";

        public static final String GT = ">";

        public static final String LE = "<=";

        public static final String GE = ">=";

        public static final String LIKE = "like";

        public static final String NE = "!=";

        public static final String IN = "in";

        public static final String NOTIN = "not in";

        private static final String DESC = "desc";

        private static final String ASC = "asc";

        private static Pattern humpPattern = Pattern.compile("[A-Z]");

        /**
         * The table name also serves as its own alias, so column prefixes elsewhere can use the
         * bare table name; the entity must carry TableName, otherwise getAnnotation returns null
         * and .value() throws NullPointerException.
         */
        private static String getJoin(Class<?> entity, String way) {
            String tab = entity.getAnnotation(TableName.class).value();
            return way + " " + tab + " as "+ tab;
        }

        /**
         * Emits one "tab.column as alias," per property not excluded, then cuts the trailing
         * comma. Master columns are aliased by property name and joined ones as toCamelCase(tab) +
         * "$" + name. At least one column must remain, because with none lastIndexOf returns -1
         * and substring throws StringIndexOutOfBoundsException.
         */
        private static <T> String getSelects(Class<T> entity, boolean master, JLFunction<T, ?>... jlFunction) {
            String select = "";
            String tab = entity.getAnnotation(TableName.class).value();
            List<Tuple3<String, Object, Class<?>>> tuple3s = JLReflect.PropertyReflect.getProperty(entity);
            for (Tuple3<String, Object, Class<?>> tuple3 : tuple3s) {
                String name = tuple3.getV1();
                boolean selected = true;
                // The excluded lambdas are matched by property name only, so excluding a property
                // removes it from whichever table is being processed.
                for (JLFunction<T, ?> notColumn : jlFunction) {
                    if (name.equals(JLLambda.getProperty(notColumn))) {
                        selected = false;
                        break;
                    }
                }
                if (selected) {
                    select = select + (master ? tab + "." + JLStringTools.humpToLine(name) + " as " + name + "," : tab + "." + JLStringTools.humpToLine(name) + " as " + JLStringTools.toCamelCase(tab) + "$" + name + ",");
                }
            }
            select = select.substring(0, select.lastIndexOf(","));
            return select;
        }

        // Escapes a value for use inside a single-quoted SQL literal
        private static String escape(Object value) {
            return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
        }

        /**
         * Scalar values become one quoted literal and in/not in values become a quoted,
         * comma-separated list; every value is quoted, numbers included, so in with [1, 2] renders
         * as "tab.column in ('1','2')".
         */
        private static <T, R> String getWhere(JLFunction<T, R> jlFunction, Object values, String arithmetic) {
            Class<T> entity = JLLambda.getClass(jlFunction);
            String property = JLLambda.getProperty(jlFunction);
            String tab = entity.getAnnotation(TableName.class).value();
            String value = "";
            if (!arithmetic.equals(" " + IN + " ") && !arithmetic.equals(" " + NOTIN + " ")) {
                value = "'" + escape(values) + "'";
            } else {
                // Reached only for in and not in, whose public methods accept a List; each element
                // is escaped and quoted on its own.
                List valueList = (List) values;
                value = value + "(";
                for (int i = 0; i < valueList.size(); i++) {
                    // All but the last element get a trailing comma, so a one-element list renders
                    // as ('x') with no separator.
                    if (i < valueList.size() - 1) {
                        value = value + "'" + escape(valueList.get(i)) + "',";
                    } else {
                        value = value + "'" + escape(valueList.get(i)) + "'";
                    }
                }
                value = value + ")";
            }
            return tab + "." + JLStringTools.humpToLine(property) + arithmetic + value;
        }

        /**
         * Renders "tab1.column1 = tab2.column2", taking each table from the class the lambda
         * refers to, so the two sides may belong to any joined tables.
         */
        private static <A, B> String getOn(JLFunction<A, ?> jlFunction1, JLFunction<B, ?> jlFunction2) {
            Class<A> entity1 = JLLambda.getClass(jlFunction1);
            Class<B> entity2 = JLLambda.getClass(jlFunction2);
            String property1 = JLLambda.getProperty(jlFunction1);
            String property2 = JLLambda.getProperty(jlFunction2);
            String tab1 = entity1.getAnnotation(TableName.class).value();
            String tab2 = entity2.getAnnotation(TableName.class).value();
            return tab1 + "." + JLStringTools.humpToLine(property1) + " " + JLJoin.Util.EQ + " " + tab2 + "." + JLStringTools.humpToLine(property2);
        }

        private static <A> String getGroup(JLFunction<A, ?> jlFunction) {
            Class<A> entity = JLLambda.getClass(jlFunction);
            String property = JLLambda.getProperty(jlFunction);
            String tab = entity.getAnnotation(TableName.class).value();
            return tab + "." + JLStringTools.humpToLine(property);
        }

        /**
         * Renders "tab.column asc" or "tab.column desc"; Order joins the terms with commas.
         */
        private static <A> String getOrder(JLFunction<A, ?> jlFunction, String by) {
            Class<A> entity = JLLambda.getClass(jlFunction);
            String property = JLLambda.getProperty(jlFunction);
            String tab = entity.getAnnotation(TableName.class).value();
            return tab + "." + JLStringTools.humpToLine(property) + " " + by;
        }

        /**
         * Each row map is converted with map2Object; any failure is wrapped in
         * IllegalStateException and stops the whole conversion at that row.
         */
        private static <T> List<T> exec(String sql, Class<T> result) {
            List<Map> rows = mapper.exec(sql);
            List results = new ArrayList<>();
            for (Map map : rows) {
                try {
                    results.add(map2Object(map, result));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return results;
        }

        /**
         * Expects the query to return at least one row with a "count" column; parsing its toString
         * accepts whatever numeric type the driver returns.
         */
        private static Integer exec(String sql) {
            List<Map> rows = mapper.exec(sql);
            return Integer.parseInt(rows.get(0).get("count").toString());
        }

        /**
         * Works in four passes. The first records which "$" column prefixes match a property of
         * the result class. The second adds properties marked JLTableName under the camelCase of
         * their table value. The third copies plain columns by exact property name. The fourth
         * builds one nested object per recorded table. The result class and each nested type need
         * an accessible no-argument constructor for newInstance.
         */
        public static <T> T map2Object(Map<String, Object> map, Class<T> clazz) throws Exception {
            T obj = clazz.newInstance();
            Map<String, Tuple3<String, Object, Class<?>>> joinedFields = new HashMap<>();
            map.forEach((column, value) -> {
                // The text before the first "$" is the camelCase table alias written by
                // getSelects; it counts only when the result class has a property of that exact
                // name, and the first match found is kept.
                if (column.indexOf("$") != -1) {
                    String table = column.substring(0, column.indexOf("$"));
                    Tuple3<String, Object, Class<?>> tuple3 = PropertyReflect.getProperty(obj, table);
                    if (tuple3 != null && joinedFields.get(table) == null) {
                        joinedFields.put(table, tuple3);
                    }
                }
            });
            // Entries from JLTableName annotations are added only when the table has no entry yet,
            // so a property whose name matches a "$" prefix takes precedence over the annotation.
            List<Tuple4<String, Object, Class<?>, JLTableName>> tuple4s = PropertyReflect.getProperty(obj, JLTableName.class);
            for (Tuple4<String, Object, Class<?>, JLTableName> tuple4 : tuple4s) {
                JLTableName annotation = tuple4.getV4();
                String table = JLStringTools.toCamelCase(annotation.value());
                if (joinedFields.get(table) == null) {
                    String name = tuple4.getV1();
                    Tuple3<String, Object, Class<?>> tuple3 = PropertyReflect.getProperty(obj, name);
                    joinedFields.put(table, tuple3);
                }
            }
            List<Tuple3<String, Object, Class<?>>> tuple3sp = PropertyReflect.getProperty(obj);
            for (Tuple3<String, Object, Class<?>> tuple3p : tuple3sp) {
                String name = tuple3p.getV1();
                // Properties whose names are keys of joinedFields are filled in the last pass
                // instead; all others take map.get(name), which is null when the query returned no
                // such column.
                if (joinedFields.get(name) != null) {
                    continue;
                }
                Object value = map.get(name);
                PropertyReflect.setPropertyValue(obj, name, value);
            }
            joinedFields.forEach((table, tuple3) -> {
                // The third tuple element is the class instantiated for the nested object; each of
                // its properties is read from the "table$property" column, so a column
                // "orderItem$id" fills id on the orderItem object.
                Class<?> join = tuple3.getV3();
                try {
                    Object joined = join.newInstance();
                    List<Tuple3<String, Object, Class<?>>> tuple3ss = PropertyReflect.getProperty(joined);
                    for (Tuple3<String, Object, Class<?>> tuple3s : tuple3ss) {
                        String name = tuple3s.getV1();
                        Object value = map.get(table + "$" + name);
                        PropertyReflect.setPropertyValue(joined, name, value);
                    }
                    PropertyReflect.setPropertyValue(obj, tuple3.getV1(), joined);
                } catch (Exception e) {
                    // Errors here are printed and that nested object is skipped, while the result
                    // object is still returned.
                    e.printStackTrace();
                }
            });
            return obj;
        }

        /**
         * Decides whether a condition is added: null, a String that is empty after trimming and an
         * empty List are rejected, and anything else passes, including 0, false and non-List
         * collections.
         */
        public static boolean valid(Object value) {
            if (null == value) {
                return false;
            }
            if (value instanceof String && "".equals(value.toString().trim())) {
                return false;
            }
            if (value instanceof List && ((List) value).size() == 0) {
                return false;
            }
            return true;
        }
        /**
         * MyBatis replaces ${sql} with the text verbatim rather than binding it as a parameter,
         * which is why getWhere quotes and escapes values itself; each row comes back as a Map
         * keyed by column label.
         */
        public interface Mapper {
            @Select("${sql}")
            List<Map> exec(@Param("sql")String sql);
        }
    }
}

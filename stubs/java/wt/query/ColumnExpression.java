// Stand-in for the platform's column expression (attribute, constant or function in a select or condition).
package wt.query;

public interface ColumnExpression extends RelationalExpression {
}

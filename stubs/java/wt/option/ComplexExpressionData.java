// Stand-in for the options module's parsed expression data: the member expressions of the text, one per line.
package wt.option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComplexExpressionData {
	private final List<Member> members = new ArrayList<>();

	public static ComplexExpressionData newExpressionData(String expressionData) {
		ComplexExpressionData data = new ComplexExpressionData();
		for (String line : expressionData.split("\\R")) {
			if (!line.trim().isEmpty()) {
				data.members.add(new Member(line.trim()));
			}
		}
		return data;
	}

	public Collection<Member> getMembers() {
		return members;
	}

	/** One member expression, e.g. "C4021 && !A4022". */
	public static class Member {
		private final String expression;

		Member(String expression) {
			this.expression = expression;
		}

		public String getExpression() {
			return expression;
		}
	}
}

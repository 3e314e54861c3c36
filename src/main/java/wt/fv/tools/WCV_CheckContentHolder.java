package wt.fv.tools;

import java.io.Serializable;

/**
 * Content verification of one business object (content holder); its report is written by
 * WCV_BusinessObjInfo2XMLConverter.
 */
public class WCV_CheckContentHolder {

	/**
	 * The business object the check was asked for, as the report's runtime options show it.
	 */
	public static class BizObj implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String docType;
		private final String docNumber;
		private final String docName;
		private final String version;
		private final String iteration;

		public BizObj(String docType, String docNumber, String docName, String version, String iteration) {
			this.docType = docType;
			this.docNumber = docNumber;
			this.docName = docName;
			this.version = version;
			this.iteration = iteration;
		}

		public String getDocType() {
			return docType;
		}

		public String getDocNumber() {
			return docNumber;
		}

		public String getDocName() {
			return docName;
		}

		public String getVersion() {
			return version;
		}

		public String getIteration() {
			return iteration;
		}
	}
}

package wt.ixb.verification;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wt.facade.ixb.verification.VerificationReport;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTException;

/**
 * Writes a verification report as XML: a VerificationReport root with one data element per figure
 * (its name as attribute, its value as text).
 */
public class XmlVerificationDataProcessor {

	private final VerificationReport report;

	public XmlVerificationDataProcessor(VerificationReport report) {
		this.report = report;
	}

	/** Writes the report to a new file of the IX temp folder named after the entry; null when the report is empty. */
	public File writeReportData(String name) throws WTException {
		if (report.getReportData().isEmpty()) {
			return null;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("VerificationReport");
			doc.appendChild(root);
			for (Map.Entry<String, Object> entry : report.getReportData().entrySet()) {
				Element data = doc.createElement("data");
				data.setAttribute("name", entry.getKey());
				data.setTextContent(String.valueOf(entry.getValue()));
				root.appendChild(data);
			}
			File dir = new File(IxbHelper.IXB_TEMPDIR_PATH);
			dir.mkdirs();
			File file = File.createTempFile(name, null, dir);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				t.transform(new DOMSource(doc), new StreamResult(out));
			}
			return file;
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			throw new WTException(e, "Cannot write the verification report " + name);
		}
	}
}

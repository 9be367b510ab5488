/*
 * Report handler that feeds the report dialog: read takes one UTF string from a stream, and
 * appendOperationReport formats one operation's timings and result size as an HTML table. Both do
 * nothing while the spy is off and log any exception instead of throwing.
 */
package com.brabetor.client.panels.spy;

import com.brabetor.core.mo.utils.ReportHandler;

import java.io.ObjectInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ReportHandlerImpl implements ReportHandler {
	private static final Log log = LogFactory.getLog(ReportHandlerImpl.class);

	private final QuerySpyReportDialog querySpyReportDialog;

	ReportHandlerImpl(QuerySpyReportDialog querySpyReportDialog) {
		this.querySpyReportDialog = querySpyReportDialog;
	}

	public void read(ObjectInputStream objectInputStream) {
		try {
			if (QuerySpy.getOrCreate().isWithReport()) {
				// The string is read from the stream only while the spy is on.
				final String report = objectInputStream.readUTF();
				querySpyReportDialog.append(report);
			}
		} catch (Exception e) {
			log.error("Error while reading SQL queries Report (spy tool)", e);
		}
	}

	public void appendOperationReport(String operationClassName, byte[] result, double operationDuration, double resultProcessing) {
		try {
			if (QuerySpy.getOrCreate().isWithReport()) {
				String message = "<table><th> Operation</th><th> Request Time (sec.)</th><th> Result (byte)</th><th> Result processing Time (sec.)</th><tr><td>" + operationClassName
						                 + "</td><td>" + operationDuration + "</td>";
				// A null result prints nothing; otherwise the byte count, e.g. 512 for a 512-byte
				// array and 0 for an empty one.
				if(result == null){
					message += "<td>nothing</td>";
				} else {
					message += "<td>" + result.length + "</td>";
				}
				message += "<td>" + resultProcessing + "</td>";
				message += "</tr></table>";
				querySpyReportDialog.append(message);
			}
		} catch (Exception e) {
			log.error("Error while reading SQL queries Report (spy tool)", e);
		}
	}
}

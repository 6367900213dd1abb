package com.cytelin.v21.dataDistribution.filesend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import com.cytelin.v21.dataDistribution.delivery.LetterFactory;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives a file from uk.co.calvanex.system.util.SendFileChangeRequest: its name in the header
 * "filename", the bytes as the body, and where to write it in "targetdir" or, failing that, in
 * "targetdirparam", the name of the web application's init parameter that holds the directory.
 * A "targetdir" outside the working directory is refused. The file is written as a
 * FileChangeRequest's data writes it, only below that directory.
 */
public class FileChangeRequestServlet extends HttpServlet {

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LetterFactory.copyStreams(req.getInputStream(), bytes);
		FileChangeRequest request = new FileChangeRequest(bytes.toByteArray());
		request.setFileName(req.getHeader("filename"));
		request.setTargetDirParam(req.getHeader("targetdirparam"));
		String targetDir = req.getHeader("targetdir");
		// A directory the client names must lie in the working directory, where the application
		// keeps its files; the directory of a context parameter is the server's own setting.
		if (targetDir != null && !new File(targetDir).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath())) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN, "targetdir is outside the working directory");
			return;
		}
		if (targetDir == null && request.getTargetDirParam() != null) {
			targetDir = getServletContext().getInitParameter(request.getTargetDirParam());
		}
		request.setTargetDir(targetDir);
		((FileChangeRequestData) request.getChanges()[0]).writeFile();
	}
}

/*
 * Servlet whose GET reply is one fixed line of UTF-8 HTML text. A flag makes init run the parent
 * setup once until destroy clears it.
 */
package ru.renvorix.aegis.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MainServlet extends HttpServlet {
	private static final long serialVersionUID = -4111278170842049164L;
	
	private boolean alreadyInitialized = false;
	
	@Override
	public void init() throws ServletException {
		// A repeated init on the same instance skips super.init until destroy resets the flag.
		if (!alreadyInitialized) {
			alreadyInitialized = true;
			super.init();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		alreadyInitialized = false;
	}
		
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The charset has to be set before getWriter is called, or the Cyrillic text would not be
		// encoded as UTF-8.
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter writer = resp.getWriter();
		writer.println("Всё работает");
		writer.close();
	}
}

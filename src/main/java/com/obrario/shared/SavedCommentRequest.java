/*
 * Queues saved comment calls for SavedCommentService, whose instance comes from the named locator;
 * nothing is sent until the context is fired.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value = "com.obrario.server.SavedCommentService", locator = "com.obrario.server.SavedCommentServiceLocator")
public interface SavedCommentRequest extends RequestContext {

	Request<SavedCommentProxy> createSavedComment();

	Request<Void> deleteSavedComment(SavedCommentProxy savedcommentProxy);

	Request<List<SavedCommentProxy>> querySavedComments();
	
	/**
	 * A separate server overload for paging. The offset and count are passed through unchecked
	 * here, so their meaning is set by the server.
	 */
	Request<List<SavedCommentProxy>> querySavedComments(int offset, int count);
	
	Request<SavedCommentProxy> readSavedComment(Long id);

	Request<SavedCommentProxy> updateSavedComment(SavedCommentProxy savedcomment);

}

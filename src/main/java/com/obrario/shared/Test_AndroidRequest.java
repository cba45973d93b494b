/*
 * Account calls routed to Test_AndroidService instead of AccountService. It has the same create,
 * read, update, delete and list set over AccountProxy, but no paged query.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value = "com.obrario.server.Test_AndroidService", locator = "com.obrario.server.Test_AndroidServiceLocator")
public interface Test_AndroidRequest extends RequestContext {

	Request<AccountProxy> createAccount();

	Request<Void> deleteAccount(AccountProxy accountProxy);

	Request<List<AccountProxy>> queryAccounts();

	Request<AccountProxy> readAccount(Long id);

	Request<AccountProxy> updateAccount(AccountProxy emp);
}

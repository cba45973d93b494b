/*
 * Queues account calls for the service behind AccountServiceLocator: create, read by id, update,
 * delete and listing. The two queryAccounts overloads are separate server methods, and the second
 * takes an offset and a count.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

@ServiceName(value = "com.obrario.server.AccountService", locator = "com.obrario.server.AccountServiceLocator")
public interface AccountRequest extends RequestContext {
	
	Request<AccountProxy> createAccount();

	Request<Void> deleteAccount(AccountProxy accountProxy);

	Request<List<AccountProxy>> queryAccounts();
	
	Request<List<AccountProxy>> queryAccounts(int offset, int count);
	
	Request<AccountProxy> readAccount(Long id);

	Request<AccountProxy> updateAccount(AccountProxy account);
}

/*
 * Converts between Account and Summary both ways through the BANK manager's configured converters,
 * and expects a ConvertionException naming both classes when no converter fits the pair.
 */
package ar.com.zenremex.sam.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import ar.com.zenremex.sam.Account;
import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.ITransactionManager;
import ar.com.zenremex.sam.Summary;
import java.math.BigDecimal;
import java.util.Date;
import org.junit.Test;

public class BeanConverterTest {

	@Test
	public void convertsBeansAsTheTransactionManagerFileSays() throws Exception {
		Bank.reset();
		ITransactionManager tm = Bank.sam().getTransactionManager("BANK");
		Account account = new Account();
		account.setOwner("Ann");
		account.setBalance(new BigDecimal("12.50"));

		// The balance 12.50 becomes the text "12.50" with its scale kept, the account is held by
		// reference, and kind is filled with ACCOUNT.
		Summary summary = (Summary) tm.convert(Summary.class, account, null);
		assertEquals("Ann", summary.getOwner());
		assertEquals("12.50", summary.getBalance());
		assertSame(account, summary.getAccount());
		assertEquals("ACCOUNT", summary.getKind());

		summary.setBalance("7.25");
		// Converting back parses the text 7.25 into a BigDecimal of scale 2 and keeps the owner.
		Account back = (Account) tm.convert(Account.class, summary, null);
		assertEquals("Ann", back.getOwner());
		assertEquals(new BigDecimal("7.25"), back.getBalance());

		try {
			// No converter from Account to Date is configured, so the lookup fails.
			tm.convert(Date.class, account, null);
			fail();
		} catch (ConvertionException e) {
			assertEquals("There is no converter to convert from: ar.com.zenremex.sam.Account to java.util.Date", e.getMessage());
		}
	}
}

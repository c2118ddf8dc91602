/*
 * Builds a SAM from files written into a fresh temporary folder: a SAM file, a transaction manager
 * file under conf, and a transaction file under disktrx, each with its DTD header. After a
 * FileLoader for that folder is registered with ResourceUtils, the test checks that the SAM picks
 * up the manager's timeout and the imported transaction. It also checks that the loader's URL
 * opens the file. Finally it checks that a name missing from the folder gives null from the loader
 * while ResourceUtils still finds it on the class path.
 */
package ar.com.rensatec.samx.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ar.com.zenremex.sam.Bank;
import ar.com.zenremex.sam.IServiceAccessManager;
import ar.com.zenremex.sam.factory.SAMReference;
import ar.org.bbva.util.ResourceUtils;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Scanner;
import org.junit.Test;

public class FileLoaderTest {

	/**
	 * Common start of every written file; each caller appends the DOCTYPE's root, public id and
	 * content.
	 */
	private static final String HEAD = "<?xml version=\"1.0\"?>\n<!DOCTYPE ";

	private static void write(File file, String text) throws Exception {
		// Creates the parent folders first, because conf and disktrx do not yet exist in the new
		// temporary folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void readsTheSamAndItsFilesFromAFolder() throws Exception {
		Bank.reset();
		File base = Files.createTempDirectory("samx").toFile();
		write(new File(base, "disk-sam.xml"), HEAD + "sam PUBLIC \"-//Service Access Manager//DTD Service Access Manager Configuration//EN\" \"x\">"
				+ "<sam><context-manager><context-factory/></context-manager><data-source-factory-manager/>"
				+ "<transaction-manager name=\"DISK\" url=\"conf/disk-tm.xml\"/></sam>");
		write(new File(base, "conf/disk-tm.xml"), HEAD + "transaction-manager PUBLIC \"-//Service Access Manager//DTD Transaction Manager Configuration//EN\" \"x\">"
				+ "<transaction-manager timeout=\"9\"><import-transactions folder=\"disktrx\" extension=\".trx\"/></transaction-manager>");
		write(new File(base, "disktrx/a.trx"), HEAD + "transactions PUBLIC \"-//Service Access Manager//DTD Transaction Configuration//EN\" \"x\">"
				+ "<transactions><transaction name=\"fromDisk\"/></transactions>");
		// Registered before the SAM is built, so the relative names conf/disk-tm.xml and disktrx
		// resolve under base.
		ResourceUtils.addResourceLoader(new FileLoader(base.getPath()));

		// a relative name is read under the base, an absolute one as it is
		Properties props = new Properties();
		props.setProperty("filename", new File(base, "disk-sam.xml").getAbsolutePath());
		SAMReference.setProperties("DISK", props);
		IServiceAccessManager sam = SAMReference.getSAM("DISK");
		assertEquals("9", sam.getTransactionManager("DISK").getTimeout());
		assertEquals("fromDisk", sam.getTransactionManager("DISK").getTransactionNames()[0]);
		SAMReference.reset("DISK");
		// its URL reads the file
		URL url = new FileLoader(base.getPath()).getResource("conf/disk-tm.xml");
		// Only the first line is compared, which is the XML declaration that HEAD wrote.
		assertEquals("<?xml version=\"1.0\"?>", new Scanner(url.openStream()).nextLine());

		// a file missing from the folder falls through to the class path
		assertNull(new FileLoader(base.getPath()).getResourceAsStream("sam/sam.xml"));
		assertEquals(Bank.class.getResource("/sam/sam.xml"), ResourceUtils.getResourceURL("sam/sam.xml"));
	}
}

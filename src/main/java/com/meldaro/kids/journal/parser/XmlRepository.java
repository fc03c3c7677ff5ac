/*
 * Reads catalog and scheme documents from entries inside a zip archive, and journal documents from
 * a plain file, deserializing each with the Simple XML framework. The catalog and scheme reads
 * catch every failure, print its stack trace and return null, so callers must check for null. The
 * journal read prints the trace too, then rethrows the failure as LoadException.
 */
package com.meldaro.kids.journal.parser;

import com.meldaro.kids.journal.entity.Catalog;
import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.entity.Scheme;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlRepository {

  /**
   * One Persister is shared by all three readers.
   */
  private final Serializer serializer = new Persister();

  public Catalog readCatalog(String path) {
    try (ZipFile zipFile = new ZipFile(path)) {
      // If the archive has no catalog.xml, getEntry returns null and getInputStream throws; the
      // catch below then turns that into a null result.
      ZipEntry ze = zipFile.getEntry("catalog.xml");
      // The entry is fully deserialized before try-with-resources closes the archive.
      return serializer.read(Catalog.class, zipFile.getInputStream(ze));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public Scheme readScheme(String path) {
    try (ZipFile zipFile = new ZipFile(path)) {
      ZipEntry ze = zipFile.getEntry("scheme.xml");
      return serializer.read(Scheme.class, zipFile.getInputStream(ze));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public Journal readJournal(String path) throws LoadException {
    File file = new File(path);
    try {
      return serializer.read(Journal.class, file);
    } catch (Exception e) {
      e.printStackTrace();
      // The message is whatever the cause carried, which may be null.
      throw new LoadException(e.getMessage(), e);
    }
  }
}

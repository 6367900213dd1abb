package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.LetterFactory;

import java.io.File;
import java.io.IOException;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Writes and deletes files below a base directory, refusing any name that resolves outside it.
 */
public class FileSystem implements IFileSystem {

    private final static ILogHandler log = IDebug.debug.getLogHandler(FileSystem.class.getName());

    private File baseDir;

    public FileSystem(final File value) {
        baseDir = value;
    }

    public void delete(String name) throws IOException {

        log.logTrace("Deleting file: " + name);

        File file = createLocalFile(name);
        // The containment check runs before the existence check, so a name like "../x" fails with
        // IOException instead of being deleted or logged as missing.
        checkInsideBase(file);
        if (!file.exists()) {
            log.logError("No file to delete: " + file);
            return;
        }
        if (!file.delete()) {
            log.logError("Cannot delete file: " + file);
            return;
        }

    }

    public void add(String name, ILetter letter) throws IOException {

        log.logTrace("Adding file: " + name);

        // Checked before the letter is copied, so a name outside the base fails before any data is
        // pulled into a temp file.
        checkInsideBase(createLocalFile(name));

        File file = createLocalFile(name);

        File directory = file.getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create dir: " + directory);
        }

        // Pull file in - copy to a temp area beside the target, so the final rename stays on one
        // file system

        File tmpFile = File.createTempFile("DEL", "FS", file.getAbsoluteFile().getParentFile());

        tmpFile.deleteOnExit();

        LetterFactory.copyToFile(letter, tmpFile);

        // An existing target is removed first because File.renameTo may refuse to overwrite on
        // some platforms. If removal fails, the temp file is removed and the add fails.
        if (file.exists() && !file.delete()) {
            log.logWarn("Cannot delete file: " + file);
            tmpFile.delete();
            throw new IOException("Cannot delete file: " + file);
        }

        // Move the temp file into place

        if (!tmpFile.renameTo(file)) {
            tmpFile.delete();
            throw new IOException("Cannot create file: " + file);
        }

    }

    private File createLocalFile(String name) {
        // Names always use '/', whatever the platform.
        String name2 = name.replace('/', File.separatorChar);
        File file = new File(baseDir, name2);
        return file;
    }

    private void checkInsideBase(File file) throws IOException {
        // A null base means the working directory. Canonical forms resolve "..", "." and links
        // before comparing.
        File base = (baseDir == null ? new File("") : baseDir).getCanonicalFile();
        // The walk starts at the parent, so the base directory itself is never accepted as a file
        // name; only paths strictly below it pass.
        for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return;
            }
        }
        throw new IOException("File is outside base directory: " + file);
    }

}

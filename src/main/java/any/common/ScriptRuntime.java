package any.common;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * Runs a script that ships beside the collector's class under the Windows Script Host (cscript)
 * and keeps its standard output, error output and exit value.
 */
public class ScriptRuntime {

	private String scriptName;
	private CollectorV2 collector;
	private ArrayList arguments = new ArrayList();
	private byte[] output;
	private byte[] errorOutput;
	private int exitValue;

	public ScriptRuntime(String scriptName, CollectorV2 collector) {
		this.scriptName = scriptName;
		this.collector = collector;
	}

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	public byte[] getOutput() {
		return output;
	}

	public byte[] getErrorOutput() {
		return errorOutput;
	}

	public int getExitValue() {
		return exitValue;
	}

	/**
	 * Copies the script under its own name into a new temporary folder, runs
	 * "cscript //NoLogo script arguments..." there and removes the folder.
	 * 
	 * @throws CollectorException when the script is missing or can't be run
	 */
	public void run() throws CollectorException {
		File folder = null;
		// A name without a leading "/" resolves in the package of the concrete collector class,
		// not this one.
		try (InputStream script = collector.getClass().getResourceAsStream(scriptName)) {
			if (script == null)
				throw new FileNotFoundException(scriptName);
			folder = Files.createTempDirectory("script").toFile();
			// The file keeps the script's name and extension, which cscript uses to choose the
			// script engine.
			File file = new File(folder, scriptName);
			File out = new File(folder, "stdout");
			File err = new File(folder, "stderr");
			// The folder is new, so the target never exists and the copy cannot fail on it.
			Files.copy(script, file.toPath());
			ArrayList command = new ArrayList(Arrays.asList(new String[] {"cscript", "//NoLogo",
					file.getPath()}));
			command.addAll(arguments);
			// Writing both streams to files keeps a full pipe from blocking the script while
			// waitFor waits.
			exitValue = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start()
					.waitFor();
			// Elsewhere than on Windows an exit status keeps only its low byte: -2 arrives as 254.
			if (File.separatorChar != '\\')
				exitValue = (byte) exitValue;
			output = Files.readAllBytes(out.toPath());
			errorOutput = Files.readAllBytes(err.toPath());
		} catch (Exception e) {
			throw new CollectorException("HCVCO0001E", null, "The script {0} could not be run: {1}",
					new Object[] {scriptName, e});
		} finally {
			if (folder != null) {
				// Only the script, stdout and stderr are in the folder, so deleting its files
				// empties it.
				File[] files = folder.listFiles();
				for (int i = 0; i < files.length; i++)
					files[i].delete();
				folder.delete();
			}
		}
	}
}

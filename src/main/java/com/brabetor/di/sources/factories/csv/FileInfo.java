package com.brabetor.di.sources.factories.csv;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystem;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.files.filter.InsensitiveFilter;
import com.brabetor.di.sources.factories.SourceInfo;
import com.brabetor.di.sources.factories.SourceInfoVisitor;
import com.brabetor.di.sources.factories.transposed.TranspositionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class FileInfo implements SourceInfo {

	private static final char DEFAULT_SEPARATOR = ';';
	private static final char DEFAULT_QUOTE = '"';
	private static final String DEFAULT_ENCODING = "UTF-8";

	private char separator = DEFAULT_SEPARATOR;
	private char quote = DEFAULT_QUOTE;
	private String encoding = DEFAULT_ENCODING;
	private int headerRowsNb = 0;
	private int footerRowsNb = 0;
	private String path;
	private String namingConvention;
    private String url;
    private String columnSizes;
	private TranspositionInfo transpositionInfo;
    private boolean isHeaderBased;
    private int headerLine = 0;

	public void setTranspositionInfo(TranspositionInfo transpositionInfo) {
		this.transpositionInfo = transpositionInfo;
	}

	public TranspositionInfo getTranspositionInfo() {
		return transpositionInfo;
	}

	public int getFooterRowsNb() {
		return footerRowsNb;
	}

	public int getHeaderRowsNb() {
		return headerRowsNb;
	}

	public char getSeparator() {
		return separator;
	}

	public char getQuote() {
		return quote;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getNamingConvention() {
		return namingConvention;
	}

	public String getPath() {
		return path;
	}

	public void setHeaderCount(int headerRowsNb) {
		this.headerRowsNb = headerRowsNb;
	}

	public void setFooterCount(int footerRowsNb) {
		this.footerRowsNb = footerRowsNb;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding == null ? DEFAULT_ENCODING : encoding;
	}

	public void setSeparator(String separator) {
		this.separator = separator == null || separator.isEmpty() ? DEFAULT_SEPARATOR : separator.toCharArray()[0];
	}

	public void setQuote(String quote) {
		if (quote == null) {
			this.quote = DEFAULT_QUOTE;
		} else if (StringUtils.isEmptyString(quote)) {
			this.quote = '\u0000'; // NUL
		} else {
			this.quote = quote.toCharArray()[0];
		}
	}

	public void setRepositoryPath(String path) {
		this.path = path;
	}

	public String getColumnSizes() {
		return columnSizes;
	}

	public void setColumnSizes(String columnSizes) {
		this.columnSizes = columnSizes;
	}

	public void setNamingConvention(String naming) {
		this.namingConvention = naming;
	}

	public void setUrl(String url) {this.url = url;}

	public boolean isHeaderBased() {return isHeaderBased;}

	public void setHeaderBased(Boolean headerBased) {isHeaderBased = BooleanUtils.getBoolean(headerBased);}

	public int getHeaderLine() {return headerLine;}

	public void setHeaderLine(int headerLine) {this.headerLine = headerLine;}

	public FileSource[] getInputs(BOneFileSystem fileSystem) {
		return getFileSources(url, path, namingConvention, fileSystem);
	}

	@NotNull
	public static FileSource[] getFileSources(String url, String path, String namingConvention, BOneFileSystem fileSystem) {
		if (!StringUtils.isEmptyString(url)) {
			try {
				URL fileUrl = new URL(url);
				URL newUrl = fileSystem.processPath(fileUrl);
				return	new FileSource[] { new FileSource(newUrl)};
			} catch (Exception e) {
				throw new MessageException(Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()));
			}
		} else if (!StringUtils.isEmptyString(path)) {
			File dir = new File(path);
			File newPathFile = fileSystem.processPath(dir);
			File[] files = newPathFile.listFiles(new InsensitiveFilter(namingConvention));

			if (files == null || files.length == 0)
				throw new MessageException(Message.warning("msg.di.noFileFound").set("PATH", fileSystem.relativize(newPathFile.toPath()).toFile())
						.set("NAMING", namingConvention));

			Arrays.sort(files);

			List<FileSource> sources = new ArrayList<>();
			for (File file : files)
				try {
					sources.add(new FileSource(file));
				} catch (Exception e) {
					throw new MessageException(Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()));
				}
			return sources.toArray(new FileSource[0]);
		}

		return new FileSource[0];
	}

	public static class FileSource {
		private final Supplier<InputStream> inputStreamSupplier;
		private final String name;
		private InputStream inputStream = null;

		public FileSource(URL url) {
			inputStreamSupplier = () -> {
				try {
					return url.openStream();
				} catch (IOException e) {
					throw new MessageException(Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()));
				}
			};
			this.name = url.getPath();
		}

		public FileSource(File file) {
			inputStreamSupplier = () -> {
				try {
					return new FileInputStream(file);
				} catch (IOException e) {
					throw new MessageException(Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()));
				}
			};

			this.name = file.getName();
		}

		public InputStream getInputStream() {
			if (inputStream == null) {
				inputStream = inputStreamSupplier.get();
			}
			return inputStream;
		}

		public String getName() {
			return name;
		}
	}

	@Override
	public void visit(SourceInfoVisitor sourceInfoVisitor) {
		sourceInfoVisitor.visit(this);
	}

}

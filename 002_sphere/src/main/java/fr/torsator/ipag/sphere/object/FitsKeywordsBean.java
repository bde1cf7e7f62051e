/*
 * Holds a list of keyword patterns and a list of keyword-to-instrument entries for a fits_keywords
 * XML document. Two lookups work over the entries: one collects every entry's keyword, and the
 * other finds the instrument for a keyword, ignoring any " ext." suffix.
 */
package fr.torsator.ipag.sphere.object;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "fits_keywords")
public class FitsKeywordsBean {

	private List<Keyword> keywords;
	private List<DataInfo> dataInfos;

	/**
	 * Both nested types share the fits_keywords namespace; reg and type are plain attributes, and
	 * nothing in this class reads reg.
	 */
	@XmlType(namespace = "fits_keywords")
	public static class Keyword {
		private String reg;
		private String type;

		@XmlAttribute
		public String getReg() {
			return reg;
		}

		public void setReg(String reg) {
			this.reg = reg;
		}

		@XmlAttribute
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	@XmlType(namespace = "fits_keywords")
	public static class DataInfo {
		private String keyword;
		private String instrument;

		@XmlAttribute
		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		@XmlAttribute
		public String getInstrument() {
			return instrument;
		}

		public void setInstrument(String instrument) {
			this.instrument = instrument;
		}
	}

	@XmlElement(name = "keyword")
	public List<Keyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<Keyword> keywords) {
		this.keywords = keywords;
	}

	@XmlElement(name = "data_info")
	public List<DataInfo> getDataInfos() {
		return dataInfos;
	}

	public void setDataInfos(List<DataInfo> dataInfos) {
		this.dataInfos = dataInfos;
	}

	/**
	 * Always returns a new list, empty when dataInfos is null or empty. Its order follows
	 * dataInfos, null keywords are copied as nulls, and duplicates are kept.
	 */
	public List<String> getDataInfosKeywords() {
		List<String> ret = new LinkedList<>();
		if (dataInfos != null && !dataInfos.isEmpty()) {
			for (DataInfo dataInfo : dataInfos) {
				ret.add(dataInfo.getKeyword());
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Return instrument associated to a keyword.
	 * 
	 * @param keyword : keyword added from Data Info. Can be a keyword in the form : "OBS_ID ext. 1"
	 * @return associated instrument
	 */
	public String getKeywordInstrument(String keyword) {
		if (dataInfos != null && !dataInfos.isEmpty()) {
			String lookup = keyword;
			// Everything from the first " ext." onward is dropped, e.g. "OBS_ID ext. 1" is looked
			// up as "OBS_ID". A null keyword throws NullPointerException here once dataInfos is
			// non-empty.
			if (keyword.contains(" ext.")) {
				lookup = keyword.substring(0, keyword.indexOf(" ext."));
			}
			// The first entry whose keyword matches wins, and no match gives null. An entry with a
			// null keyword throws NullPointerException before the entries after it are tried.
			for (DataInfo dataInfo : dataInfos) {
				if (dataInfo.getKeyword().equals(lookup)) {
					return dataInfo.getInstrument();
				}
			}
			return null;
		}
		return null;
	}

}

package com.torlevel.eldanex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Text categoriser training data (Important, General, Newsletters, Spam). train counts the words of
 * a text under its category (the folder the user files a message in). The counts are kept in bayes.properties in the configuration folder.
 */
public final class BayesFilter {
	private static BayesFilter instance;
	private final Properties counts = new Properties();
	private final File store;

	private BayesFilter() {
		store = new File(SessionManager.getConfDirectory(), "bayes.properties");
		try (FileInputStream in = new FileInputStream(store)) {
			counts.load(in);
		} catch (Exception e) {
		}
	}

	public static synchronized BayesFilter getInstance() {
		if (instance == null) {
			instance = new BayesFilter();
		}
		return instance;
	}

	private static String[] words(String text) {
		return text.toLowerCase().split("[^\\p{L}\\p{N}]+");
	}

	private long count(String key) {
		try {
			return Long.parseLong(counts.getProperty(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void add(String key, long n) {
		counts.setProperty(key, Long.toString(count(key) + n));
	}

	public final synchronized void train(String category, String text) {
		if (category == null || text == null) {
			return;
		}
		add("docs." + category, 1);
		for (String w : words(text)) {
			if (!w.isEmpty()) {
				add("word." + category + "." + w, 1);
				add("words." + category, 1);
			}
		}
		try (FileOutputStream out = new FileOutputStream(store)) {
			counts.store(out, "word counts per category");
		} catch (Exception e) {
		}
	}

	/**
	 * The trained category with the highest naive-Bayes score for the words of text (word counts
	 * with add-one smoothing), or null when nothing is trained.
	 */
	public final synchronized String classify(String text) {
		Set<String> categories = new HashSet<String>();
		Set<String> vocabulary = new HashSet<String>();
		long docs = 0;
		for (String key : counts.stringPropertyNames()) {
			if (key.startsWith("docs.")) {
				categories.add(key.substring(5));
				docs += count(key);
			} else if (key.startsWith("word.")) {
				vocabulary.add(key.substring(key.lastIndexOf('.') + 1));
			}
		}
		String best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		for (String category : categories) {
			double score = Math.log((double) count("docs." + category) / docs);
			long total = count("words." + category) + vocabulary.size();
			for (String w : words(text == null ? "" : text)) {
				if (!w.isEmpty()) {
					score += Math.log((double) (count("word." + category + "." + w) + 1) / total);
				}
			}
			if (score > bestScore) {
				best = category;
				bestScore = score;
			}
		}
		return best;
	}
}

/*
 * Checks FeedParser on three nestings of the os.pou answer after the )]}' prefix line, and on the
 * next-page id.
 */
package com.quabevik.apps.plusone.service.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quabevik.apps.plusone.domain.PlusOneLink;

import org.junit.Test;

public class FeedParserTest {
	/**
	 * In the one entry, index 4 is the description and index 7 is the target: url, title, empty,
	 * site, icon.
	 */
	private static final String LINK = "[[null,,,,\"About A\",,,[\"http://a.example\",\"A\",,\"a.example\",\"http://a.example/i.png\"]]]";

	@Test
	public void readsEachOfTheThreeLayouts() throws Exception {
		FeedParser parser = new FeedParser();
		String[] answers = {")]}'\n[[\"os.pou\"," + "[" + LINK + ",\"2\"]]]",
				")]}'\n[[[\"os.pou\",[" + LINK + "]]]]",
				")]}'\n[\"os.pou\",[" + LINK + "]]"};
		for (String answer : answers) {
			PlusOnePage page = parser.parser(answer);
			assertEquals(1, page.getLinks().size());
			PlusOneLink link = page.getLinks().get(0);
			assertEquals("http://a.example", link.getUrl());
			assertEquals("A", link.getTitle());
			assertEquals("a.example", link.getSite());
			assertEquals("About A", link.getDescription());
		}
		// The "2" after the links array in the first layout is the next-page id; the second layout
		// has none, so it gives null.
		assertEquals("2", parser.parser(answers[0]).getNextPageId());
		assertNull(parser.parser(answers[1]).getNextPageId());
	}
}

package com.synoza.dogness.core;

import static org.junit.Assert.assertEquals;

import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util2.LetterComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists sorted by first letter (countries, contacts, pet types): "@" first, letters in order, "#" last. */
@RunWith(RobolectricTestRunner.class)
public class LetterComparatorTest {

	@Test
	@SuppressWarnings("unchecked")
	public void sortsAtSignFirstAndHashLast() {
		String[] letters = {"#", "B", "@", "A", "#", "Z", "@", "B"};
		List<CountryDTO> list = new ArrayList<CountryDTO>();
		// Long enough for the sort to check the comparator's contract (equal "#" and "@" entries).
		for (int i = 0; i < 12; i++) {
			for (String l : letters) {
				CountryDTO c = new CountryDTO();
				c.setSortLetters(l);
				list.add(c);
			}
		}
		Collections.sort(list, new LetterComparator());
		StringBuilder order = new StringBuilder();
		for (CountryDTO c : list) {
			if (order.length() == 0 || order.charAt(order.length() - 1) != c.getSortLetters().charAt(0)) {
				order.append(c.getSortLetters());
			}
		}
		assertEquals("@ABZ#", order.toString());
	}
}

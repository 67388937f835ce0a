/*
 * Builds a two-level text menu whose items either run an action or open a submenu, and checks what
 * each numbered choice does.
 */
package com.dorlania.commons.textmenu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TextMenuTest {

	@Test
	void choicesRunActionsAndOpenSubmenus() throws Exception {
		List<String> ran = new ArrayList<>();
		TextMenu reports = new TextMenu("Reports").add("Daily", () -> ran.add("daily"));
		TextMenu main = new TextMenu("Main").add("Refresh", () -> ran.add("refresh")).add("Reports", reports);

		// Items are numbered from 1 under the title and a dashed rule. execute returns the menu to
		// show next: the same menu after an action, the submenu after a submenu item.
		assertEquals("Main\n----------------------------\n1) Refresh\n2) Reports\n", main.toString());
		assertSame(main, main.execute(1));
		assertEquals(List.of("refresh"), ran);
		assertSame(reports, main.execute(2));
		assertSame(reports, reports.execute(1));
		assertEquals(List.of("refresh", "daily"), ran);
		assertEquals("Reports -> Reports", main.getMenuItems().get(1).toString());
		assertThrows(UnsupportedOperationException.class, () -> main.getMenuItems().clear());
		assertThrows(IllegalStateException.class, () -> main.getMenuItems().get(1).run());

		IllegalMenuChoiceException e = assertThrows(IllegalMenuChoiceException.class, () -> main.execute(3));
		assertEquals("Invalid menu choice: 3", e.getMessage());
		// Choices 0 and 3 are out of range and throw without running anything, as the unchanged
		// count of 2 shows.
		assertThrows(IllegalMenuChoiceException.class, () -> main.execute(0));
		assertEquals(2, ran.size());
	}
}

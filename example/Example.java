import com.dorlania.commons.MarketLib;
import com.dorlania.commons.SymbolLib;
import com.dorlania.commons.dataset.TimeStamp;

/**
 * Feeds its arguments to a few of the library's calls: a ticker as a user typed it, and a GMT
 * date and time such as "20240310 14:30:00".
 */
public class Example {

	public static void main(String[] args) {
		// Both the symbol and the timestamp are required; without them the program exits with
		// status 1 before calling the library.
		if (args.length < 2) {
			System.err.println("usage: Example SYMBOL \"YYYYMMDD HH:MM:SS\"");
			System.exit(1);
		}
		System.out.println("symbol:         " + SymbolLib.adjustSymbol(args[0]));

		TimeStamp gmt = new TimeStamp(args[1]);
		// A timestamp that failed to parse reports isNull, so stop here before any market call
		// sees it.
		if (gmt.isNull()) {
			System.err.println("not a date and time: " + args[1]);
			System.exit(1);
		}
		System.out.println("GMT:            " + gmt + (gmt.isWeekEnd() ? " (weekend)" : ""));
		System.out.println("daylight saving " + MarketLib.isDayLightSavings(gmt.getYear(), gmt.getMonth(), gmt.getDay()));
		System.out.println("GMT offset:     " + MarketLib.getGmtOffset(gmt));
		// convertGMTtoNY takes the raw argument string, not the parsed TimeStamp.
		System.out.println("New York:       " + MarketLib.convertGMTtoNY(args[1]));
	}
}

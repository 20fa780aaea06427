package de.fenvino.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A Date kept in step with its own Calendar; every mutator changes the calendar and then calls
 * update().
 */
public class MXDate extends Date {

	private static final long serialVersionUID = -549231549256832797L;
	
	/**
	 * Starts at the current time, so constructors only overwrite the fields they are given.
	 */
	Calendar calendar = Calendar.getInstance();
	
	public MXDate() {
	}
	
	/**
	 * Month is 1-based; hour, minute, second and millisecond keep the values from construction
	 * time.
	 */
	public MXDate(int year, int month, int day) {
		// All three fields at once, so the day of construction cannot push the month over.
		calendar.set(year, month-1, day);
		update();
	}
	
	public MXDate(int year, int month, int day, int hour, int minute) {
		calendar.set(year, month-1, day, hour, minute);
		update();
	}

	public MXDate(Date startDate) {
		calendar.setTime(startDate);
		update();
	}
	
	public MXDate dropMilleseconds() {
		calendar.set(Calendar.MILLISECOND, 0);
		update();
		return this;
	}

	/**
	 * Must follow every calendar change, or the inherited Date value used by compareTo and
	 * formatting goes stale.
	 */
	private void update() {
		setTime(calendar.getTimeInMillis());
	}

	/** Keeps the calendar in step when the inherited setter is called from outside. */
	@Override
	public void setTime(long time) {
		calendar.setTimeInMillis(time);
		super.setTime(time);
	}

	public MXDate year(int year) {
		calendar.set(Calendar.YEAR, year);
		update();
		return this;		
	}

	public MXDate addYear(int yearsToAdd) {
		calendar.add(Calendar.YEAR, yearsToAdd);
		update();
		return this;		
	}
	
	public int year() {
		return calendar.get(Calendar.YEAR);
	}
	
	public MXDate month(int month) {
		// Calendar months are 0-based, so month(3) stores 2, which is March.
		calendar.set(Calendar.MONTH, month-1);
		update();
		return this;		
	}

	public MXDate addMonth(int monthsToAdd) {
		calendar.add(Calendar.MONTH, monthsToAdd);
		update();
		return this;		
	}

	public int month() {
		return calendar.get(Calendar.MONTH)+1;
	}

	public MXDate dayOfMonth(int day) {
		calendar.set(Calendar.DAY_OF_MONTH, day);
		update();
		return this;		
	}

	public int dayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public MXDate dayOfYear(int day) {
		calendar.set(Calendar.DAY_OF_YEAR, day);
		update();
		return this;		
	}

	public int dayOfYear() {
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public MXDate addDay(int daysToAdd) {
		calendar.add(Calendar.DATE, daysToAdd);
		update();
		return this;		
	}

    public MXDate hour(int hour) {
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	update();
    	return this;
    }

    public MXDate addHour(int hoursToAdd) {
    	calendar.add(Calendar.HOUR_OF_DAY, hoursToAdd);
    	update();
    	return this;
    }

    public int hour() {
    	return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public MXDate minute(int minute) {
    	calendar.set(Calendar.MINUTE, minute);
    	update();
    	return this;
    }

    public MXDate addMinute(int minutesToAdd) {
    	calendar.add(Calendar.MINUTE, minutesToAdd);
    	update();
    	return this;
    }

    public int minute() {
    	return calendar.get(Calendar.MINUTE);
    }

	public MXDate add(int field, int amount) {
		calendar.add(field, amount);
		update();
		return this;
	}

	public MXDate roll(int field, int amount) {
		calendar.roll(field, amount);
		update();
		return this;
	}

	public MXDate set(int field, int amount) {
		calendar.set(field, amount);
		update();
		return this;
	}

	/** Returns the value of the given field. */
	public int get(int field) {
		return calendar.get(field);
	}
	
    public int compareDayTo(Date when) {
    	// Compares calendar days only; Date.compareTo gives -1, 0 or 1, which the checks below
    	// rely on.
    	return removeTimeInformation(this).compareTo(removeTimeInformation(when));
    }
    
    public static MXDate today() {
        return removeTimeInformation(new MXDate());
    }
    
    private static MXDate removeTimeInformation(Date value) {
    	// Formatting and parsing back with "dd.MM.yyyy" drops the time of day, leaving midnight in
    	// the default time zone.
    	DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		try {
			return new MXDate(sdf.parse(sdf.format(value)));
		} catch (ParseException e) {
			// Text produced by this pattern always parses with the same pattern.
			throw new RuntimeException("this should never happen, both dates have the same format!", e);
		}
    }
    
    public boolean beforeDay(Date when) {
    	if (compareDayTo(when) == -1) {
            return true;
        }
        return false;
    }

    public boolean afterDay(Date when) {
    	if(compareDayTo(when) == 1) {
    		return true;
    	} 
    	return false;
    }

    public boolean equalsDay(Date when) {
    	if(compareDayTo(when) == 0) {
    		return true;
    	} 
    	return false;
    }
    /** Checks if today's day is before the given day. */
    public static boolean beforeToday(Date other) {
    	return new MXDate().beforeDay(other);
    }
    /** Checks if today's day is after the given day. */
    public static boolean afterToday(Date other) {
    	return new MXDate().afterDay(other);
    }
    
    /** Checks if todays day and the given day are equal. */
    public static boolean equalsToday(Date other) {
    	return new MXDate().equalsDay(other);
    }

    /** Returns a date consisting of this date's day and the time from the given date. */
	public MXDate mergeTime(Date timeDate) {
		// calendar with the time of the given date, moved to 1970-01-01
		Calendar timeCalendar = new GregorianCalendar();
		timeCalendar.setTime(timeDate);
		// Result has the hour, minute, second and millisecond of timeDate and the year, month and
		// day of this date; for example, this on 5 March at 08:00 with timeDate at 14:30 gives 5
		// March 14:30.
		timeCalendar.set(1970, Calendar.JANUARY, 1);
		timeDate = timeCalendar.getTime();

		// copy day from this date
		Calendar dayCalendar = new GregorianCalendar();
		dayCalendar.setTime(this);
		timeCalendar.set(dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DAY_OF_MONTH));
		
		return new MXDate(timeCalendar.getTime());
	}
	
	/** Returns a range description consisting of both date's hours&minutes if they are on the same date else give full date information.
	 * <code>this</code> is used as start date and <code>end</code> as end date.
	 */
	public String formatRange(Date end) {
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		// Same day gives "dd.MM.yyyy HH:mm - HH:mm"; otherwise both ends are printed in full.
		if(equalsDay(end)) {
			return sdfDateTime.format(this) + " - " + sdfTime.format(end);
		} else {
			return "Start: " + sdfDateTime.format(this) + " - End: " + sdfDateTime.format(end);
		}
	}
}

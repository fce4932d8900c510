package com.belberen.wmd.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will return custom/user format date stamp using Java's built-in SimpleDateFormat class
 */
class CustomDateUtils
{
	private final static Pattern MOCA_DATE_FORMAT_PATTERN = Pattern.compile("y+|M+|d+|H+|h+|m+|s+|w+");
	private final static Pattern YEAR = Pattern.compile("y");
	
    public static String getCustomDate(Date dte, String fmt_str, int wk_strt, int wk_rule) throws Exception
    {	
    	//default format for all input Java <Date> type
        DateFormat defFmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); 
        
    	//get date-string in default format
        String dateString = defFmt.format(dte);
        String fmt_dte = null;
        Integer fmt_year =null;
        
    	DateFormat dateFmt = new SimpleDateFormat(fmt_str, Locale.US);
        
        Calendar theDate = Calendar.getInstance();
        theDate.setFirstDayOfWeek(wk_strt + 1);
        theDate.setMinimalDaysInFirstWeek(wk_rule);
        theDate.setTime(defFmt.parse(dateString));

        dateFmt.setCalendar(theDate);
        fmt_dte = dateFmt.format(theDate.getTime());
        
        if ( (fmt_str.contains("w")) && (fmt_str.contains("y")))
        {
        	ArrayList<Integer> yearPos = getYear(fmt_str);
            int start= yearPos.get(0);
           	int end  = yearPos.get(1);
        	
        	// only one year letter found: assume a two-digit year
        	if (end==0)
        	{
        		end = start+2;
        	}
        	
	    	int extractYear = Integer.parseInt(fmt_dte.substring(start,end));
	    	
            NumberFormat nf = NumberFormat.getIntegerInstance();
            nf.setMinimumIntegerDigits(2);
            nf.setGroupingUsed(false);
            
            // early-January dates in the last week of the previous year belong to that year
            if ((theDate.get(Calendar.MONTH)+1 == 1) && (theDate.get(Calendar.WEEK_OF_YEAR) >= 52))
	        {
            	if (extractYear == 0) 
            	{ 
            		fmt_year = 99;  
            	}
            	else                  
            	{
            		fmt_year = extractYear - 1;
            	}
    	            
            	String modYear =  nf.format(fmt_year);
	            fmt_dte = fmt_dte.substring(0,start).concat(modYear).concat(fmt_dte.substring(end,fmt_dte.length()));
	        }
        // late-December dates in week 1 belong to the next year
        if ( ( theDate.get(Calendar.MONTH)+1 == 12) && (theDate.get(Calendar.WEEK_OF_YEAR) == 1) )
        {
            fmt_year = extractYear + 1;
            String modYear =  nf.format(fmt_year);
            fmt_dte = fmt_dte.substring(0,start).concat(modYear).concat(fmt_dte.substring(end,fmt_dte.length()));
            
        }
        

        }
        return fmt_dte;
    }
    
    public static String getCustomDate(String dte, String fmt_str, int wk_strt, int wk_rule) throws Exception    
	{
	    //get custom format for default input Java Date type
	    DateFormat defFmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); 
	    return(getCustomDate(defFmt.parse(dte), fmt_str, wk_strt, wk_rule));
	}
    
    public static String getDateFromCustomDate(String fmt_dte, String fmt_str, int wk_strt, int wk_rule) throws Exception
	{
    	 String result = fmt_str;
         int result_index_offset = 0;
         
         Matcher m = MOCA_DATE_FORMAT_PATTERN.matcher(fmt_str);
         
         while(m.find())
         {
             int start = m.start() + result_index_offset;
             int end   = m.end()   + result_index_offset; 
             if(end-start == 1 )
             {
                 result =
                         result.substring(0, start+1) +
                         result.charAt(start) +  
                         result.substring(end);
 
                 result_index_offset++;
             }
         }
         fmt_str = result;
         
	     SimpleDateFormat defFmt = new SimpleDateFormat(fmt_str, Locale.US);
	    
         // a date longer than a purely numeric format is not accepted
		if ( (!fmt_str.contains("E")) && (!fmt_str.contains("a")) && (!fmt_str.contains("MMM")) && (fmt_dte.length() > fmt_str.length()) )
	    {
		   fmt_dte = "";
	    }
		
		String xlt_date = null;
		
		DateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	        
        Calendar theDate = Calendar.getInstance();
        
        //start of the 100-year period used by defFmt for two-digit years
        Calendar startOf21stCentury = Calendar.getInstance();       
        startOf21stCentury = new GregorianCalendar ( 2001, Calendar.FEBRUARY, 1 );
 		defFmt.set2DigitYearStart (startOf21stCentury.getTime());
    
		theDate.setFirstDayOfWeek(wk_strt + 1);
        theDate.setMinimalDaysInFirstWeek(wk_rule);
 
        theDate.setTime(defFmt.parse(fmt_dte));
        
        // for formats with year and week but no day, adjust by the day of the week of 1st Jan of that year
        if ( (fmt_str.contains("w")) && (fmt_str.contains("y")) && (!fmt_str.contains("d")) )
        {
	            int dayOfWeek = 0;
	            Calendar cal = Calendar.getInstance(); 
	            ArrayList<Integer> yearPos = getYear(fmt_str);
	            String modYear = (String) fmt_dte.subSequence(yearPos.get(0),yearPos.get(1));
	            Integer fmt_year = Integer.valueOf(modYear);
	            Integer maxYr    = cal.get(Calendar.YEAR) + 20 ;
	            if (modYear.length() <= 3)
	            {
	            	if (fmt_year.intValue() > Integer.valueOf(maxYr.toString().substring(2,4)).intValue())
	            	{
	            		//years more than 20 years ahead belong to the previous century
	            		modYear = "19" + modYear;
	            	}
	            	else
	            	{
	            		modYear = "20" + modYear;
	            	}
	            }
            
	      		cal = new GregorianCalendar ( Integer.valueOf(modYear).intValue(), Calendar.JANUARY, 1);
	            dayOfWeek = cal.get (Calendar.DAY_OF_WEEK);

	            if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)
	        	{
			        theDate.add (Calendar.DAY_OF_MONTH, 7);  
	        	}
	
	        	//without a day of week in the format, move one day past the start of the week
	        	if (!fmt_str.contains("E"))   
	        	{
	        		theDate.add (Calendar.DAY_OF_MONTH, 1);  
	        	}	
	        	
        }

		dateFmt.setCalendar(theDate);
		
		// format the date in the default yyyyMMddHHmmss format
		xlt_date = dateFmt.format(theDate.getTime());
	
		return xlt_date;
	}
    
    
    //default Moca Date-Time conversions to Java Date-Time formats.
    public static  String convertToJavaFormat(String fmt_str)
    {
        fmt_str = fmt_str.replaceAll("Y", "y");
	    fmt_str = fmt_str.replaceAll("D", "d");
	    fmt_str = fmt_str.replaceAll("HH24", "HH");
	    fmt_str = fmt_str.replaceAll("MI", "mm");
	    fmt_str = fmt_str.replaceAll("S", "s");
	    fmt_str = fmt_str.replaceAll("t", "a");
	    fmt_str = fmt_str.replaceAll("dddd", "EEEE");
	    fmt_str = fmt_str.replaceAll("ddd", "E");   
	    
	    return(fmt_str);
    }
    
    //Determine Start & End index of calendar or non calendar year
    public static ArrayList<Integer> getYear(String fmt_str)
    {
    	ArrayList<Integer> yearPos = new ArrayList<Integer>();
        Matcher yr = YEAR.matcher(fmt_str); 
        int start = 0, end = 0;
        if (yr.find())
        {
        	start = yr.start();
            while (yr.find()) 
            {
            	end = yr.end();
            }
        }
        yearPos.add(start);
        yearPos.add(end);
        
        return (yearPos);
        
    }

}

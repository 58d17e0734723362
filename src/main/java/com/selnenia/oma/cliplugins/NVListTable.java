/*
 * Holds one entry of a name/value parameter table: two strings, a default string, two int codes
 * and a number. Each field is set and read through plain accessors, or all six at once through
 * setNVListTable. Three groups of int constants are declared alongside, but the class itself never
 * reads them. setType and setProps store any int without checking it against those constants.
 */
package com.selnenia.oma.cliplugins;

/**
 *
 * <p>Description: Entry of a name/value parameter table with its type and property constants</p>
 *
 */
public class NVListTable
{
   /**
    * Values 0 to 14 form one code set; NV_SUBSTITUTE_VAL2 and NV_INSERT_INSTANCE both equal 11, so
    * a stored 11 matches either name.
    */
   public static final int NV_OPTION          = 0;
   public static final int NV_MUST_FIND       = 1;
   public static final int NV_DEFAULT         = 2;
   public static final int NV_ATLEAST_ONE     = 3;
   public static final int NV_INSERT_VAL      = 4;
   public static final int NV_DEFAULT_INSTANCE= 5;
   public static final int NV_MUST_FIND_INSTANCE= 6;
   public static final int NV_ATLEAST_ONE_DEFAULT = 7;
   public static final int NV_SUBSTITUTE_VAL  = 8;
   public static final int NV_SUBST_VAL_ATLEAST_ONE = 9;
   public static final int NV_SUBST_OID       = 10;
   public static final int NV_SUBSTITUTE_VAL2 = 11;
   public static final int NV_INSERT_INSTANCE = 11;
   public static final int NV_SUBST_VAL2_ATLEAST_ONE = 12;
   public static final int NV_SUBST_VAL_MUST_FIND = 13;
   public static final int NV_SUBST_VAL2_MUST_FIND = 14;

   /**
    * A second code set running 0 to 25; NV_PARAM_PATH and NV_PARAM_STRING_DEF both equal 11, and
    * no constant here holds 20.
    */
   public static final int NV_NO_CHECK= 0;
   public static final int NV_PARAM_STRING    = 1;
   public static final int NV_PARAM_ANPLUS    = 2;
   public static final int NV_PARAM_ALPHANUMERIC= 3;
   public static final int NV_PARAM_NUM       = 4;
   public static final int NV_PARAM_BOOL      = 5;
   public static final int NV_PARAM_S32       = 6;
   public static final int NV_PARAM_U32       = 7;
   public static final int NV_PARAM_DP1       = 8;
   public static final int NV_PARAM_NUMERIC   = 9;
   public static final int NV_PARAM_DATE      = 10;
   public static final int NV_PARAM_PATH      = 11;
   public static final int NV_PARAM_STRING_DEF  = 11;
   public static final int NV_PARAM_ANPLUS_DEF  = 12;
   public static final int NV_PARAM_ALPHANUMERIC_DEF= 13;
   public static final int NV_PARAM_NUM_DEF  = 14;
   public static final int NV_PARAM_BOOL_DEF  = 15;
   public static final int NV_PARAM_S32_DEF  = 16;
   public static final int NV_PARAM_U32_DEF  = 17;
   public static final int NV_PARAM_DP1_DEF  = 18;
   public static final int NV_PARAM_PERCENT  = 19;
   public static final int NV_PARAM_DP2  = 21;
   public static final int NV_PARAM_DP3  = 22;
   public static final int NV_PARAM_DP2_DEF  = 23;
   public static final int NV_PARAM_DP3_DEF  = 24;
   public static final int NV_PARAM_IP_ADDR  = 25;

   /**
    * A third code set from 0 to 5 whose values overlap the sets above, so an int alone does not
    * show which set it belongs to.
    */
   public static final int NV_CMD_NAME_KEY    = 0;
   public static final int NV_CMD_VALUE_KEY   = 1;
   public static final int NV_CMD_ONLY        = 2;
   public static final int NV_CMD_VALUE_USEOID = 3;
   public static final int NV_CMD_NAME_USEOID  = 4;
   public static final int NV_CMD_ONLY_USEOID  = 5;

   /**
    * userStr, setStr and defStr stay null until their setters run, so an early read returns null.
    */
   private String userStr = null;
   private String setStr = null;
   /**
    * type, props and num start at 0, which equals NV_OPTION, NV_NO_CHECK and NV_CMD_NAME_KEY
    * above, so an unset entry reads as those codes.
    */
   private int type;
   private int props;
   private String defStr = null;
   private int num;

   public NVListTable()
   {
   }

   public void setUserStr(String str)
   {
      userStr = str;
   }

   public String getUserStr()
   {
      return userStr;
   }

   public void setSetStr(String str)
   {
      setStr = str;
   }

   public String getSetStr()
   {
      return setStr;
   }

   public void setDefStr(String str)
   {
      defStr = str;
   }

   public String getDefStr()
   {
      return defStr;
   }

   /**
    * Stores val as given; a number outside the declared constants is kept without complaint.
    */
   public void setType(int val)
   {
      type = val;
   }

   public int getType()
   {
      return type;
   }

   public void setProps(int val)
   {
      props = val;
   }

   public int getProps()
   {
      return props;
   }

   public void setNum(int val)
   {
      num = val;
   }

   public int getNum()
   {
      return num;
   }

   /**
    * Assigns all six fields through the single setters in parameter order; null strings are stored
    * as passed.
    */
   public void setNVListTable( String strUserStr, String strSetStr, int intType, int intProps, String strDefStr, int intNum )
   {
      setUserStr( strUserStr );
      setSetStr( strSetStr );
      setType( intType );
      setProps( intProps );
      setDefStr( strDefStr );
      setNum( intNum );
   }
}

/*
 * Maps an integer plan code to one plan's monthly data, call and message allowances and to a
 * display label. Both the constructor that takes a code and a later setType call store the code in
 * the inherited type field. setType then fills the inherited data, call and message fields, and
 * toString reads the same type field to build the label. Each named constant is a case label in
 * both switches, so a new plan needs a constant plus a case in each method. Data amounts use 1024
 * per gigabyte, as the inline GB notes show.
 */
package kr.mirino.phoneusage.planadapter;

public class KT_UNLIMITED extends GeneticPlanAdapter{
	
	/**
	 * Codes 1, 2 and 4 equal the gigabyte count, which toString prints directly instead of mapping
	 * it to a fixed string.
	 */
	final public static int SOON_DATA_1 = 1;
	final public static int SOON_DATA_2 = 2;
	final public static int SOON_DATA_4 = 4;
	/**
	 * These codes are the gigabyte amount times 100, matching data of 1.6, 3.2 and 6.4 times 1024
	 * in setType; toString uses a fixed label for each rather than dividing.
	 */
	final public static int SOON_DATA16 = 160;
	final public static int SOON_DATA32 = 320;
	final public static int SOON_DATA64 = 640;
	final public static int SOON_GOLD20 = 20;
	/**
	 * The trailing 1 keeps these 3G codes apart from the LTE codes 510 to 990, which end in 0;
	 * toString strips it, e.g. (771-1)/10 gives 77.
	 */
	final public static int SOON_UNLIMITED_3G_51 = 511;
	final public static int SOON_UNLIMITED_3G_61 = 611;
	final public static int SOON_UNLIMITED_3G_77 = 771;
	final public static int SOON_UNLIMITED_3G_99 = 991;
	final public static int SOON_UNLIMITED_LTE_51 = 510;
	final public static int SOON_UNLIMITED_LTE_61 = 610;
	final public static int SOON_UNLIMITED_LTE_67 = 670;
	final public static int SOON_UNLIMITED_LTE_77 = 770;
	final public static int SOON_UNLIMITED_LTE_99 = 990;
	/**
	 * These LTE codes equal their printed number, while the 3G counterparts 282, 342 and 412 carry
	 * a trailing 2 that toString removes.
	 */
	final public static int SOON_UNLIMITED_LTE_OLLEH_28 = 28;
	final public static int SOON_UNLIMITED_LTE_OLLEH_34 = 34;
	final public static int SOON_UNLIMITED_LTE_OLLEH_41 = 41;
	
	final public static int SOON_UNLIMITED_BROADBAND = 15;
	final public static int SOON51 = 51;
	final public static int SOON_NANUM27 = 270;
	final public static int SOON_NANUM53 = 530;
	final public static int UNLIMITED_3G_OLLEH_28 = 282;
	final public static int UNLIMITED_3G_OLLEH_34 = 342;
	final public static int UNLIMITED_3G_OLLEH_41 = 412;
	/**
	 * A trailing 3 instead of 2 sends these codes to a different label branch in toString, where
	 * (553-3)/10 gives 55.
	 */
	final public static int UNLIMITED_3G_OLLEH_35 = 353;
	final public static int UNLIMITED_3G_OLLEH_45 = 453;
	final public static int UNLIMITED_3G_OLLEH_55 = 553;
	// LTE 요금제
	final public static int LTE_DATA_299 = 299;
	final public static int LTE_DATA_349 = 349;
	final public static int LTE_DATA_399 = 399;
	final public static int LTE_449 = 449;
	final public static int LTE_DATA_499 = 499;
	final public static int LTE_DATA_599 = 599;
	final public static int LTE_DATA_699 = 699;
	final public static int LTE_DATA_999 = 999;
	final public static int UNLIMITED_LTE_67 = 67;
	final public static int UNLIMITED_LTE_77 = 77;
	final public static int UNLIMITED_LTE_79 = 79;
	final public static int UNLIMITED_LTE_87 = 87;
	final public static int UNLIMITED_LTE_97 = 97;
	/**
	 * These 3G versions append a 3 to the LTE number, so integer division by ten in toString gives
	 * it back: 673/10 = 67 and 1293/10 = 129.
	 */
	final public static int UNLIMITED_3G_67 = 673;
	final public static int UNLIMITED_3G_77 = 773;
	final public static int UNLIMITED_3G_97 = 973;
	final public static int UNLIMITED_LTE_OLLEH_35 = 35;
	final public static int UNLIMITED_LTE_OLLEH_45 = 45;
	final public static int UNLIMITED_LTE_OLLEH_55 = 55;
	final public static int UNLIMITED_LTE_OLLEH_65 = 65;
	final public static int UNLIMITED_LTE_OLLEH_75 = 75;
	final public static int UNLIMITED_LTE_OLLEH_85 = 85;
	final public static int UNLIMITED_LTE_OLLEH_100 = 100;
	final public static int UNLIMITED_LTE_OLLEH_125 = 125;
	final public static int UNLIMITED_3G_129 = 1293;
	final public static int UNLIMITED_LTE_129 = 129;

	// 기타요금제들
	final public static int HYO_3G = 1113;
	final public static int VOICE_30 = 30;
	final public static int VOICE_200 = 200;
	final public static int VOICE_400 = 400;
	final public static int VOICE_600 = 600;
	final public static int VOICE_800 = 800;
	final public static int OLLEH_LOVE_C = 1032;
	final public static int SMART_SORI_NAUM_3G = 1111;
	final public static int SMART_SON_MAL_3G = 1112;
	final public static int SOON_VOICE_NANUM27 = 2700;
	final public static int SOON_I_SLIM = 2232;
	final public static int SOON_I_VALUE = 2233;
	final public static int SOON_SON_MAL_23 = 2235;
	final public static int SOON_SORI_23 = 2236;
	/**
	 * These codes add 1000 to the number shown, which toString recovers with type % 1000, e.g.
	 * 1077 gives 77.
	 */
	final public static int SAFE_UNLIMITED_LTE_67 = 1067;
	final public static int SAFE_UNLIMITED_LTE_77 = 1077;
	
	/**
	 * setType is not called here, so type, data, call and message keep whatever values the parent
	 * gives them.
	 */
	public KT_UNLIMITED() {
		
	}
	
	public KT_UNLIMITED(int type) {
		this.setType(type);
	}
	
	private int price;
	
	/**
	 * Stores the code, resets call and message to UNLIMITED, then lets the matching case overwrite
	 * only what differs. data is not reset first, so a code with no case keeps the previous data
	 * value. For example, a second setType call with an unknown code leaves the first plan's data
	 * in place.
	 */
	public void setType(int type) {
		
		this.type = type;
		
		// UNLIMITED also marks an undefined allowance
		call = UNLIMITED;
		message = UNLIMITED;
		
		switch(type) {
			case SOON_DATA_1:
				data = 1*1024;
				// Data-only plans drop call and message from UNLIMITED to zero.
				call = 0;
				message = 0;
				break;
			case SOON_DATA_2:
				data = 2*1024;
				call = 0;
				message = 0;
				break;
			case SOON_DATA_4:
				data = 4*1024;
				call = 0;
				message = 0;
				break;
	
			case SOON_UNLIMITED_BROADBAND:
				// The product is computed as a double, 0.5*30*1024 = 15360.0, and truncates to
				// 15360, the same as 15*1024.
				data = (int)(0.5*30*1024);
				call = 100;
				message = 100;
				break;
	
			case SAFE_UNLIMITED_LTE_67:
				call = 100;
				message = 100;
				data = (int)(15*1024);
				break;
				
			case SAFE_UNLIMITED_LTE_77:
				call = 300;
				message = 300;
				data = (int)(15*1024);
				break;
				
			case SOON_GOLD20:
				// 20*25 gives 500 with no 1024 factor; message becomes zero while call keeps
				// UNLIMITED.
				data = (int)(20*25);
				message = 0;
				break;
	
			case SOON51:
				data = 5*1024;
				call = 400;
				message = 400;
				break;
	
			case SOON_DATA16:
				// Casting truncates toward zero: 1.6*1024 = 1638.4 becomes 1638, 3.2*1024 gives
				// 3276 and 6.4*1024 gives 6553.
				data = (int)(1.6*1024);
				break;
			case SOON_DATA32:
				data = (int)(3.2*1024);
				break;
			case SOON_DATA64:
				data = (int)(6.4*1024);
				break;
				
			case SOON_UNLIMITED_LTE_51:
			// Codes sharing a case get identical allowances but keep separate labels in toString.
			case SOON_NANUM53:
				data = 5*1024;
				break;
	
			case SOON_UNLIMITED_LTE_61:
				data = (int)(10*1024);
				break;
				
			case UNLIMITED_LTE_77:
			case UNLIMITED_3G_77:
				data = (int)(9*1024);
				break;
				
			case SOON_UNLIMITED_LTE_99:
				data = (int)(25*1024);
				break;

			case UNLIMITED_3G_129:
				// data takes the UNLIMITED marker here instead of a 1024-scaled amount.
				data = UNLIMITED;
				break;
				
			case SOON_UNLIMITED_LTE_67:
				data = (int)(12*1024);
				break;

			case SOON_UNLIMITED_LTE_77:
				data = (int)(17*1024);
				break;
				
			case UNLIMITED_LTE_87:
				data = (int)(12*1024);
				break;
				
			case UNLIMITED_LTE_67:
			case UNLIMITED_3G_67:
				data = (int)(5*1024);
				break;
				
			case UNLIMITED_LTE_79:
				data = (int)(10*1024);
				break;
	
			case UNLIMITED_LTE_97:
			case UNLIMITED_3G_97:
				data = (int)(17*1024);
				break;
				
			case UNLIMITED_LTE_OLLEH_100:
				// Only call is lowered; message keeps the UNLIMITED set before the switch.
				data = (int)(20*1024); //20GB
				call = 1050;
				break;
	
			case UNLIMITED_LTE_OLLEH_125:
				data = (int)(25*1024); //25GB
				call = 1250;
				break;

			case UNLIMITED_LTE_129:
				data = (int)(25*1024); //25GB
				break;
	
			case UNLIMITED_LTE_OLLEH_85:
				data = (int)(14*1024); //14GB
				call = 650;
				break;
	
			case UNLIMITED_LTE_OLLEH_65:
				data = (int)(6*1024); //6GB
				call = 350;
				break;
				
			case UNLIMITED_LTE_OLLEH_75:
				data = (int)(10*1024); //10GB
				call = 450;
				break;
	
			case UNLIMITED_LTE_OLLEH_55:
			case UNLIMITED_3G_OLLEH_55:
				data = (int)(2.5*1024);
				call = 250;
				break;
				
			case SOON_NANUM27:
				data = 1024;
				message = 1000;
				break;
				
			case UNLIMITED_LTE_OLLEH_45:
			case UNLIMITED_3G_OLLEH_45:
				data = (int)(1.5*1024);
				call = 185;				
				break;
				
			case LTE_DATA_299:
				// The UNLIMITED assignments in these cases repeat the values set before the
				// switch, so only data differs between them; 300 is not multiplied by 1024.
				data = 300;
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case LTE_DATA_349:
				data = 1*1024; //1GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;			
			case LTE_DATA_399:
				data = 2*1024; //2GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case LTE_449:
				data = 3*1024; //3GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case LTE_DATA_499:
				data = 6*1024; //6GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case LTE_DATA_599:
				data = 10*1024; //10GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case LTE_DATA_699:
				data = (int)(15*1024); //15GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case LTE_DATA_999:
				data = (int)(30*1024); //30GB
				call = UNLIMITED;
				message = UNLIMITED;
				break;
	
			case UNLIMITED_LTE_OLLEH_35:
			case UNLIMITED_3G_OLLEH_35:
			case SOON_UNLIMITED_LTE_OLLEH_28:
				// 750 is written directly rather than as a fraction of 1024; all three codes in
				// this case share it.
				data = 750;
				call = 130;
				break;
			case SOON_UNLIMITED_LTE_OLLEH_34:
				data = (int)(1.5*1024);
				call = 185;
				break;
			case SOON_UNLIMITED_LTE_OLLEH_41:
				data = (int)(2.5*1024);
				call = 250;
				break;
			case UNLIMITED_3G_OLLEH_28:
				data = 750;
				call = 130;
				// message is reassigned the UNLIMITED it already holds, so only data and call
				// change.
				message = UNLIMITED;
				break;
			case UNLIMITED_3G_OLLEH_41:
				data = (int)(2.5*1024);
				call = 250;
				message = UNLIMITED;
				break;
			case UNLIMITED_3G_OLLEH_34:
				data = (int)(1.5*1024);
				call = 185;
				message = UNLIMITED;
				break;
	
			case OLLEH_LOVE_C:
				//olleh 나라사랑 요금제
				call=200;
				message = 300;
				data = 200;
				break;
			case HYO_3G: 
				call =30;
				message = 50;
				data = 0;
				break;
			// Every voice plan sets data to zero and caps message at 50; only call varies.
			case VOICE_30:
				call =1800;
				message = 50;
				data = 0;
				break;
			case VOICE_200:
				call =200;
				message = 50;
				data = 0;
				break;
			case VOICE_400:
				call =400;
				message = 50;
				data = 0;
				break;
			case VOICE_600:
				call =600;
				message = 50;
				data = 0;
				break;
			case VOICE_800:
				call =800;
				message = 50;
				data = 0;
				break;
			case SMART_SORI_NAUM_3G:
				call = 250;
				message = 100;
				data = 300;
				break;
			case SMART_SON_MAL_3G:
				call = 120;
				message = 1000;
				data = 300;
				break;
			case SOON_SON_MAL_23:
				call = 0;
				message = 1000;
				data = 300;
				break;
			case SOON_SORI_23:
				call = 250;
				message = 100;
				data = 300;
				break;
			case SOON_I_SLIM:
				call = 150;
				message = 200;
				data = 100;
				break;
			case SOON_I_VALUE:
				call = 300;
				message = 300;
				// data takes UNLIMITED while call and message are capped, the reverse of most
				// other cases.
				data = UNLIMITED;
				break;
				
			case SOON_UNLIMITED_3G_51 :
				data = (int)(5*1024);
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case SOON_UNLIMITED_3G_61 :
				data = (int)(10*1024);
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case SOON_UNLIMITED_3G_77 :
				data = (int)(17*1024);
				call = UNLIMITED;
				message = UNLIMITED;
				break;
			case SOON_UNLIMITED_3G_99 :
				data = (int)(25*1024);
				call = UNLIMITED;
				message = UNLIMITED;
				break;
				
	      case SOON_VOICE_NANUM27:
	          data = 1024;
	          call = 250;
	          message = 100;
	          break;

		}
	}
	
	/**
	 * resetDate comes from the parent and setType never assigns it, so the plan code does not
	 * change it here.
	 */
	public int getResetDate() {
		return resetDate;
	}

	/**
	 * Returns 1 for every plan code, with no switch on type.
	 */
	public int getSentMMSWeight() {
		return 1;
	}
	
	/**
	 * Builds the label from type alone, so it can be called without setType. Several families
	 * print a number decoded from the code rather than a fixed string.
	 */
	public String toString() {	
		String planName = "";

		switch(type){
			case SOON_DATA_1:
			case SOON_DATA_2:
			case SOON_DATA_4:
				// The code itself is the number printed, e.g. type 2 prints 2 before the GB
				// suffix.
				planName = "순 데이터 "+type+"GB (3G)";
				break;
			case SOON_UNLIMITED_BROADBAND:
				planName = "순 광대역 안심무한";
				break;
			case SOON_UNLIMITED_LTE_OLLEH_41:
			case SOON_UNLIMITED_LTE_OLLEH_34:
			case SOON_UNLIMITED_LTE_OLLEH_28:
				planName = "순 모두다 올레 "+type+" (LTE)";
				break;
			case SOON51:
				planName = "순 제휴51 (LTE)";
				break;
			case UNLIMITED_3G_OLLEH_41:
			case UNLIMITED_3G_OLLEH_28:
			case UNLIMITED_3G_OLLEH_34:
				// (type-2)/10 strips the trailing 2, e.g. 342 gives 34.
				planName = "순 모두다올레 "+(type-2)/10+"(3G)";
				break;
			case UNLIMITED_3G_OLLEH_55:
			case UNLIMITED_3G_OLLEH_45:
			case UNLIMITED_3G_OLLEH_35:
				planName = "모두다 올레 "+(type-3)/10+" (3G)";
				break;
			case UNLIMITED_LTE_OLLEH_35:
			case UNLIMITED_LTE_OLLEH_45:
			case UNLIMITED_LTE_OLLEH_65:
			case UNLIMITED_LTE_OLLEH_75:
			case UNLIMITED_LTE_OLLEH_85:
			case UNLIMITED_LTE_OLLEH_100:
			case UNLIMITED_LTE_OLLEH_125:
			case UNLIMITED_LTE_OLLEH_55:
				planName = "모두다 올레 "+type+" (LTE)";
				break;
			case SOON_NANUM27:
			case SOON_NANUM53:
				// Integer division by ten gives 27 for 270 and 53 for 530.
				planName = "순 손말나눔 "+(type/10) + " (LTE)";
				break;
			case LTE_DATA_299:
			case LTE_DATA_349:
			case LTE_DATA_399:
			case LTE_449:
			case LTE_DATA_499:
			case LTE_DATA_599:
			case LTE_DATA_699:
			case LTE_DATA_999:
				planName = "LTE 데이터 선택 "+ type;
				break;
			case UNLIMITED_LTE_67:
			case UNLIMITED_LTE_77:
			case UNLIMITED_LTE_79:
			case UNLIMITED_LTE_87:
			case UNLIMITED_LTE_97:
			case UNLIMITED_LTE_129:
				planName = "완전무한 "+ type+ " (LTE)";
				break;
			case SOON_UNLIMITED_LTE_51:
			case SOON_UNLIMITED_LTE_61:
			case SOON_UNLIMITED_LTE_67:
			case SOON_UNLIMITED_LTE_77:
			case SOON_UNLIMITED_LTE_99:
				// No space separates the prefix from the number here, so 670 prints as the prefix
				// immediately followed by 67.
				planName = "순 완전무한"+(type)/10 + " (LTE)";
				break;
			case UNLIMITED_3G_67:
			case UNLIMITED_3G_77:
			case UNLIMITED_3G_97:
			case UNLIMITED_3G_129:
				// Integer division drops the trailing 3, e.g. 1293/10 = 129.
				planName = "완전무한 "+(type)/10 + " (3G)";
				break;
			case SOON_UNLIMITED_3G_51:
			case SOON_UNLIMITED_3G_61:
			case SOON_UNLIMITED_3G_77:
			case SOON_UNLIMITED_3G_99:
				// (991-1)/10 = 99; with integer division, type/10 alone would give the same
				// result.
				planName = "순 완전무한 "+(type-1)/10 + "(3G)";
				break;
			
			case SOON_GOLD20:
				planName = "순 골드20 (LTE)";
				break;
			case SOON_DATA16:
				planName = "순 데이터 1.6GB (LTE)";
				break;
			case SOON_DATA32:
				planName = "순 데이터 3.2GB (LTE)";
				break;
			case SOON_DATA64:
				planName = "순 데이터 6.4GB (LTE)";
				break;
			case OLLEH_LOVE_C:
				planName = "olleh 나라사랑 요금제";
				break;
			case HYO_3G:
				planName = "효 요금제(3G)";
				break;
			case VOICE_200:
			case VOICE_400:
			case VOICE_600:
			case VOICE_800:
				planName = "음성이월 " + type+" (3G)";
				break;
			case VOICE_30:
				planName = "음성이월 30시간(3G)";
				break;
			case SAFE_UNLIMITED_LTE_67:
			case SAFE_UNLIMITED_LTE_77:
				// 1067 % 1000 = 67, and no network suffix is appended, unlike most other branches.
				planName = "광대역 안심무한 "+(type%1000);
				break;
			case SMART_SORI_NAUM_3G:
				planName = "스마트 소리나눔 (3G)";
				break;
			case SMART_SON_MAL_3G:
				planName = "스마트 손말나눔 (3G)";
				break;
			case SOON_SON_MAL_23:
				planName = "순 손말나눔23(3G)";
				break;
			case SOON_SORI_23:
				planName = "순 소리나눔23(3G)";
				break;
			case SOON_I_SLIM:
				planName = "순 i-슬림(3G)";
				break;
			case SOON_I_VALUE:
				planName = "순 i-밸류(3G)";
				break;
		   case SOON_VOICE_NANUM27:
	          planName = "순 소리나눔27 (LTE)";
	          break;
			default:
				// Any code without a case gets LTE- followed by the raw number, e.g. 12345 gives
				// LTE-12345.
				planName = "LTE-"+type;
				
				
		}
		
		return planName;
	}
	
}

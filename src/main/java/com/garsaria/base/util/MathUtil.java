/*
 * Formats doubles for display: numCut rounds to n decimals and trims trailing zeros, and toDms
 * writes an angle as degrees, minutes and seconds, rounding seconds with numCut.
 */
package com.garsaria.base.util;

public class MathUtil {
	public static String numCut(double x,int n){
		String text = String.valueOf(x);
		int idot = text.indexOf('.');
		int iE = text.indexOf('E');
		if(idot != -1){
			if(iE == -1){
				// Rounds only when at least n+1 digits follow the dot: it adds 5·10^-(n+1) away
				// from zero and cuts the text. Example: 1.23456 with n=2 becomes 1.23956, cut to
				// "1.23".
				if(idot+n+2<=text.length()){

					double y = Double.valueOf(text);
					if(y>0){
						y+=5*Math.pow(10, -n-1);
					}else{
						y-=5*Math.pow(10, -n-1);
					}

					text = String.valueOf(y);
					if(text.length() >= idot+1+n){
						text = text.substring(0, idot+1+n);
					}
				}

				int i;
				// Trims zeros back toward the dot and drops a bare dot, so 2.0 becomes "2".
				for(i=text.length()-1;i>idot;i--){
					if(text.charAt(i) != '0') break;
				}
				if(text.charAt(i) == '.'){
					text = text.substring(0, i);
				}else{
					text = text.substring(0, i+1);
				}
				return text;
			}else{
				// In scientific form the mantissa is rounded alone, the exponent is appended back,
				// and the result is reparsed to normalise it.
				String s = text.substring(0, iE);
				if(s.length()-idot-1>=n+1){
					double y = Double.valueOf(s);
					text = numCut(y,n)+text.substring(iE);
					text = String.valueOf(Double.valueOf(text));
				}
			}
		}
		return text;
	}
	
	public static String toDms(double x){
		String s = null;
		if(x<0) 
			s = "-"+toDms(-x);
		else{
			StringBuilder sb = new StringBuilder();
			int d = (int)Math.floor(x);
			sb.append(d+"°");
			// Example: 30.5 gives d=30, d1=30.0, m=30 and d2=0, so the output is "30°30′".
			double d1 = (x - d)*60;
			int  m = (int)Math.floor(d1);
			
			double d2 = (d1-m)*60;
			
			if(d2>=0.05){
				String s1 = numCut(d2,1);
				// When seconds round up to 60 or more, the minute goes up by one and the seconds
				// are dropped; a minute that reaches 60 carries into the degree.
				if(s1.matches("6\\d+.*")){
					m++;
					if(m==60) return toDms(d+1);
					sb.append(m+"′");
				}else{
					if(m>0) sb.append(m+"′");
					if(d2>0) sb.append(s1+"″");
				}
			}else{
				if(m>0) sb.append(m+"′");
			}			
			s = sb.toString();
		}
		return s;
	}

}

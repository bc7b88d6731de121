/*
 * Scales a fixed table of twenty masses by a constant ratio and splits each into integer and
 * fractional parts. It then finds the fewest equal bins of the unit interval that keep every
 * fractional rounding error under 2 ppm. Finally, countAll counts the distinct reachable sums,
 * using integer parts as rows and bin indices as columns.
 */
package test;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Main class for estimating fine tolerance indexing 
 * 
 */
public class FineStat {
	private static Logger logger = Logger.getLogger(FineStat.class);

	public static void main(String args[]) {

		double[] ori_mass = { 103.00919, 115.02694, 131.04049, 129.04259,
				87.03203, 57.02146, 114.04293, 163.06333, 186.07931, 137.05891,
				128.05858, 147.06841, 101.04768, 71.03711, 97.05276, 156.10111,
				99.06841, 128.09496, 113.08406, 113.08406 };
		double[] frac = new double[ori_mass.length];
		int[] inte = new int[ori_mass.length];
		
		// args[0] is required; it caps integer mass sums and sets the table's row count.
		int z = Integer.parseInt(args[0]);

		double ratio = 1.0113259999996433;

		double[] mass = new double[ori_mass.length];
		for (int i = 0; i < mass.length; i++) {
			mass[i] = ori_mass[i] * ratio;
			frac[i] = mass[i] - Math.floor(mass[i]);
			inte[i] = (int) Math.floor(mass[i]);
			if (frac[i] < 0) {
				System.out.println("Error " + frac[i]);
			}
		}
		int best_num = 4000;
		double best_ptm = 1000;
		int[] best_shift = null;
		// smallest number of fractional bins keeping every mass error below 2 ppm
		for (int i = 1; i < 4000; i++) {
			double intv = 1.0 / i;
			double max_ptm = 0;
			int[] shift = new int[mass.length];
			for (int j = 0; j < mass.length; j++) {
				// The shift can equal i when a fraction rounds up, e.g. 0.99 with i=4 gives shift
				// 4; countAll carries this into the integer part.
				shift[j] = (int) Math.round(frac[j] / intv);
				double ptm = Math.abs((frac[j] - Math.round(frac[j] / intv)
						* intv))
						/ mass[j] * 1E6;
				if (ptm > max_ptm) {
					max_ptm = ptm;
				}
			}
			// The first bin count under 2 ppm wins; if none qualifies, best_shift stays null.
			if (max_ptm < 2) {
				best_ptm = max_ptm;
				best_num = i;
				best_shift = shift;
				break;
			}
		}
		System.out.println("ratio " + ratio + " best_num " + best_num
				+ " best ptm " + best_ptm);
		int cnt = countAll(best_num, best_shift, inte, z);
		System.out.println("Count " + cnt);
	}

	public static int count(int n, int[] s, int[] t, int z) {

		int status[] = new int[n];
		int[] min_sum = new int[n];
		Arrays.fill(min_sum, z+1);
		status[0] = 1;
		boolean exist_new = true;
		int new_pos = 0;
		min_sum[0] = 0;
		int pos;

		while (exist_new) {
			for (int i = 0; i < s.length; i++) {
				// Spreads from one expanded bin, keeping the smallest integer sum seen per bin;
				// status 0 is unseen, 1 reached, 2 expanded.
				pos = (new_pos + s[i]) % n;
				if (status[pos] == 0) {
					status[pos] = 1;
					min_sum[pos] = min_sum[new_pos] + t[i];
				} else if (status[pos] == 1
						&& (min_sum[new_pos] + t[i] < min_sum[pos])) {
					min_sum[pos] = min_sum[new_pos] + t[i];
				}
			}
			status[new_pos] = 2;
			exist_new=false;
			for (int i = 0; i < status.length; i++) {
				if (status[i] == 1 && min_sum[i]< z) {
					exist_new = true;
					new_pos = i;
					break;
				}
			}
		}
		int cnt=0;
		for (int i=0;i<status.length;i++){
			if(status[i]==2) cnt++;
		}
		return cnt;
	}
	
	public static int countAll(int n, int[] s, int[] t, int z){
		int status[][] = new int[z][n];
		status[0][0] = 1;
		int cnt=0;
		for (int i=0; i< z; i++){
			System.out.println(i+" "+cnt);
			for(int j=0;j< n; j++){
				if(status[i][j]==1){
					// Every integer part is positive, so targets land in later rows and each cell
					// is marked before its row is scanned.
					cnt++;
					int new_pos=j;
					for (int k=0; k<s.length;k++){
						int new_j = (new_pos + s[k]) % n;
						// The division carries bin overflow into the row, e.g. n=4, j=3, shift 2
						// gives column 1 and one extra row.
						int new_i = i+t[k]+(new_pos + s[k])/n;
						if(new_i < z){
							status[new_i][new_j]=1;
						}
					}
				}
			}		
		}
		return cnt;
	}
}

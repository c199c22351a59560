/*
 * Mutable doctor record with mostly string identifiers; toString yields FullName, so string
 * rendering shows the name.
 */
package jalrilin.medinexus.businesslayer;

public class DoctorsItem {
	
	public int id = 0;	
	public String FacilityDoctor_ID = "0";	
	public String Doctor_ID = "0";	
	public String FullName = "";	
	public String ProviderNo = "0";
	public String EDI = "";	
	
	
	@Override
	public String toString() {
		return FullName.toString();
	}
	
}

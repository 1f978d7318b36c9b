/*
 * Groups a target class, a url and a JSON child key into one value object, with equality based on
 * the class alone.
 */
package be.cyvarix.itkit.tools;

import java.util.ArrayList;

public class ITMapper {

	private Class<?> classe; // classe pour les mapper du json
	private String url; // url pour retrouver un buffer
	private String jsonChild; // si le json comporte une partie du tableau

	public ITMapper() {

	}

	public ITMapper(Class<?> classe) {
		this.classe = classe;

	}

	public ITMapper(Class<?> classe, String url, String jsonChild) {
		this.classe = classe;
		this.url = url;
		this.jsonChild = jsonChild;
	}

	public ITMapper(String url, String jsonChild) {
		this.url = url;
		this.jsonChild = jsonChild;
	}

	public Class<?> getClasse() {
		return classe;
	}

	public void setClasse(Class<?> classe) {
		this.classe = classe;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJsonChild() {
		return jsonChild;
	}

	public void setJsonChild(String jsonChild) {
		this.jsonChild = jsonChild;
	}

	/**
	 * Only classe is compared, so mappers with the same class but a different url or jsonChild are
	 * equal, and two with a null class are equal as well. hashCode follows the same rule, so these
	 * mappers collide in hash-based collections.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ITMapper other = (ITMapper) obj;
		if (classe == null) {
			if (other.classe != null)
				return false;
		} else if (!classe.equals(other.classe))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return (classe == null) ? 0 : classe.hashCode();
	}

	/**
	 * Copies the arguments into a new list in order, keeping duplicates and nulls. Calling it with
	 * no arguments gives an empty list.
	 */
	public static ArrayList<ITMapper> mappersWithMappers(ITMapper... mappers) {

		ArrayList<ITMapper> arrayList = new ArrayList<ITMapper>();

		for (ITMapper itMapper : mappers) {
			arrayList.add(itMapper);
		}

		return arrayList;
	}

}

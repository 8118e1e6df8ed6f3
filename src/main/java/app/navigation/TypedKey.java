/*
 * Key object holding a name, two integer codes and a class, with equality defined over the class
 * alone.
 */
package app.navigation;

public final class TypedKey {
	public int majorCode;
	public int minorCode;
	public String name;
	public Class<?> type;
	
	public TypedKey(String name, int majorCode, int minorCode, Class<?> type) {
		this.name = name;
		this.majorCode = majorCode;
		this.minorCode = minorCode;
		this.type = type;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		
		// Only the type's simple name is compared, and name and both codes are ignored. Classes
		// with the same simple name in different packages therefore make equal keys.
		TypedKey other = (TypedKey) obj;
		if (type == null) {
			if (other.type != null) return false;
		} else if (other.type == null || !type.getSimpleName().equals(other.type.getSimpleName())) {
			return false;
		}
		
		return true;
	}
	
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Matches equals by hashing only the simple name; a null type gives 31 * 1 + 0 = 31.
        result = prime * result + ((type == null) ? 0 : type.getSimpleName().hashCode());
        return result;
    }
}

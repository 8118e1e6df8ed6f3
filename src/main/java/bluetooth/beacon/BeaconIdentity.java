/*
 * Identifies a beacon by its address and payload. Two identities are equal when their addresses
 * are equal and their payloads give the same asString text. hashCode mixes the same two values, so
 * equal identities hash alike.
 */
package bluetooth.beacon;

import app.callara.BeaconAddress;
import bytes.ByteSlice;

public final class BeaconIdentity {
  public final BeaconAddress identifier;
  public final ByteSlice payload;

  public BeaconIdentity(BeaconAddress addr, int serviceId1, int serviceId2, ByteSlice payload) {
    this.identifier = addr;
    this.payload = payload;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final BeaconIdentity that = (BeaconIdentity) o;

    if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) {
      return false;
    }
    // Payloads compare by their string form, so two distinct ByteSlice objects with the same text
    // match.
    if (payload != null ? that.payload == null || !payload.asString().equals(that.payload.asString()) : that.payload != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = (identifier != null ? identifier.hashCode() : 0);
    result = 31 * result + (payload != null ? payload.asString().hashCode() : 0);
    return result;
  }

}

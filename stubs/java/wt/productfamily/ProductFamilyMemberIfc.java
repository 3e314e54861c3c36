// Stand-in for the product family module's member (a variant of a configurable product).
package wt.productfamily;

public interface ProductFamilyMemberIfc extends wt.fc.Persistable {
}

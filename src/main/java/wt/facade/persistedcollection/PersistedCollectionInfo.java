/*
 * Holds the collection data of a holder: a state and the action taken when a member is deleted,
 * each with a plain getter and setter. A new info, from the factory method or the constructor,
 * starts checked in with the remove action, the same values the value sets mark as default.
 */
package wt.facade.persistedcollection;

import java.io.Serializable;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The collection data a holder carries: its state and the action taken when a member is deleted.
 */
public class PersistedCollectionInfo implements Serializable {

   static final long serialVersionUID = 1;

   /**
    * Both defaults are set at construction, and the setters store any value given, null included.
    */
   private PersistedCollectionState state = PersistedCollectionState.CHECKED_IN;
   private PersistedCollectionDeleteAction memberDeleteAction = PersistedCollectionDeleteAction.REMOVE;

   public static PersistedCollectionInfo newPersistedCollectionInfo() throws WTException {
      return new PersistedCollectionInfo();
   }

   public PersistedCollectionState getState() {
      return state;
   }

   public void setState(PersistedCollectionState state) throws WTPropertyVetoException {
      this.state = state;
   }

   public PersistedCollectionDeleteAction getMemberDeleteAction() {
      return memberDeleteAction;
   }

   public void setMemberDeleteAction(PersistedCollectionDeleteAction action, PersistedCollectionHolder holder) throws WTPropertyVetoException {
      this.memberDeleteAction = action;
   }
}

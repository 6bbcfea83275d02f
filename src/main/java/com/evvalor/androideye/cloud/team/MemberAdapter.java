/*
 * RecyclerView adapter for a locker's members, kept sorted by formal name and then by techSmithId,
 * with an optional invite row at position 0. Every adapter position is shifted by getHeaderCount
 * before it indexes the member list inherited from FilterableAdapter. The invite row appears when
 * the account is an admin or is not the locker's owner. Both row types report clicks through the
 * one ItemClickListener, passing the clicked view and the adapter position.
 */
package com.evvalor.androideye.cloud.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ComparisonChain;
import com.evvalor.androideye.binding.RosterItemBinding;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.gallery.FilterableAdapter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

class MemberAdapter extends FilterableAdapter<Member, RecyclerView.ViewHolder> {

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}
	/**
	 * Bundle key under which saveState stores the full member array and restoreState reads it
	 * back.
	 */
	public final String membersKey = "members";


	/**
	 * Members with equal formal names are ordered by techSmithId. Two members therefore compare
	 * equal only when both values match, which is what addMember's duplicate check relies on.
	 */
	private static int compareMembers(Member member, Member other) {
		return ComparisonChain.start()
				.compare(member.getFormalName(""), other.getFormalName(""))
				.compare(member.techSmithId, other.techSmithId)
				.result();
	}

	public static final java.util.Comparator<Member> memberComparator = MemberAdapter::compareMembers;

	private final ItemClickListener clickListener;

	private final Locker locker;

	public MemberAdapter(ItemClickListener clickListener, Locker locker) {
		super();
		this.clickListener = clickListener;
		this.locker = locker;
		setHasStableIds(true);
	}

	public void addMember(Member member) {
		// binarySearch needs allItems sorted by memberComparator; setItems and this sorted insert
		// keep that true. A negative result encodes the insertion point: -3 means insert at index
		// 2. A non-negative result means an equal member is already present, and the call changes
		// nothing.
		int index = Collections.binarySearch(allItems, member, memberComparator);
		if (index < 0) {
			allItems.add(-index-1, member);
			applyFilters();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With the header present, position 0 is the invite row and position 3 maps to member
		// index 2.
		if (position == 0 && hasInviteHeader()) {
			return R.id.invite;
		}
		return super.getItemViewType(position - getHeaderCount());
	}

	@Override
	public void setItems(Collection<Member> items) {
		// The list is replaced wholesale and sorted so that later addMember binary searches stay
		// valid.
		allItems.clear();
		allItems.addAll(items);
		Collections.sort(allItems, memberComparator);
		applyFilters();
	}

	@Override
	public Bundle saveState() {
		Bundle state = super.saveState();
		state.putParcelableArray(membersKey, allItems.toArray(new Member[allItems.size()]));
		return state;
	}

	@Override
	public void restoreState(Bundle state) {
		super.restoreState(state);
		// Restoring goes through setItems, so the restored members are re-sorted and the filters
		// are applied again.
		setItems(Arrays.asList((Member[])state.getParcelableArray(membersKey)));
	}

	/**
	 * Besides returning the member at an adapter position, this also removes that member from the
	 * adapter.
	 */
	public Member getMember(int position) {
		Member member = getItem(position - getHeaderCount());
		removeItem(member);
		return member;
	}

	@Override
	public long getItemId(int position) {
		if (position == 0 && hasInviteHeader()) {
			return R.id.invite;
		}
		// Member ids come from the hash of techSmithId, and the invite row uses its view id.
		// Members whose ids hash alike would share an item id.
		return getItem(position - getHeaderCount()).techSmithId.hashCode();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == R.id.invite) {
			return new InviteViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_button, parent, false),
					clickListener);
		} else {
			RosterItemBinding binding =
					RosterItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
			return new MemberViewHolder(binding, clickListener);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    // The invite row has nothing to bind. Member rows read filteredItems with the header
	    // offset removed.
	    if (holder instanceof MemberViewHolder) {
        ((MemberViewHolder)holder).binding.setMember(filteredItems.get(position - getHeaderCount()));
      }
	}


	@Override
	public int getItemCount() {
		return super.getItemCount() + getHeaderCount();
	}

	private int getHeaderCount() {
		return hasInviteHeader() ? 1 : 0;
	}

	private boolean hasInviteHeader() {
		// Checked afresh against AccountSession on every call, so the header count follows the
		// current session.
		return AccountSession.getInstance().isAdmin() ||
				!AccountInfo.isOwner(AccountSession.getInstance().getAccountInfo(), locker);
	}

	private static class InviteViewHolder extends RecyclerView.ViewHolder {
		public InviteViewHolder(View view, final ItemClickListener listener) {
			super(view);
			ViewUtils2.findChildView(view, R.id.invite).setOnClickListener((invite) -> {
				onInviteClicked(listener, invite);
			});
		}

		private void onInviteClicked(ItemClickListener listener, View invite) {
			// Reports the row's current adapter position rather than the one it had when bound.
			listener.onItemClick(invite, getAdapterPosition());
		}
	}

	private static class MemberViewHolder extends RecyclerView.ViewHolder {
	  public final RosterItemBinding binding;
		public MemberViewHolder(RosterItemBinding binding, final ItemClickListener listener) {
			super(binding.getRoot());
			this.binding = binding;

			binding.deleteButton.setOnClickListener((delete) -> {
				onMemberClicked(listener, delete);
			});
		}

		private void onMemberClicked(ItemClickListener listener, View delete) {
			listener.onItemClick(delete, getAdapterPosition());
		}
	}

}

/*
 * Builds distribution rules that split a received quantity (a DistroCandidate) across matching
 * distro rows (DistroPlan), and returns each rule as a one-row result under the column
 * "distro_rule". Each exec method checks its arguments and then builds one rule variant.
 * AbstractDistroRule.applyRule drives every variant except UOMOverageRule. It stores the candidate
 * and the shared plan map, queries and orders the matching distros, and for overage variants first
 * sends excess to storage. It then runs rule-specific setup and plans each distro in order.
 * Planning a distro takes the rule's initial quantity, rounds it to a unit of measure, caps it by
 * need and by the candidate's remaining quantity, applies case breaking, and moves the result from
 * the candidate to the distro's planned quantity. Rule instances cache looked-up unit and case
 * quantities and keep the current candidate in fields between calls.
 */
package com.belberen.wmd.distro;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/*
 * Note that this class is not thread safe and shouldn't be used in multiple
 * threads at once
 */
public class DistroRuleLib {
	
	/**
	 * Used for trace output and database queries, and passed into every rule built here.
	 */
	private final MocaContext _moca;
	
	public DistroRuleLib(MocaContext moca) {
		_moca = moca;
	}

	/**
	 * ordPct is a percent of each distro's unit quantity, such as 75 for three quarters. The rule
	 * tops each distro up to that share.
	 */
	public MocaResults execProcessDistroRuleByOrderPercentThreshold(
			final Double ordPct, String rndUom, String rndMod,
			String csBrk, String sortOrdList) throws MocaException {

		// Validation runs before construction, so a missing value fails with
		// MissingArgumentException and no rule is built.
		validateRequiredArgsForPercent(ordPct, rndUom, rndMod);
		
		DistroRule dr = new PercentQtyDistroRule(ordPct, csBrk, rndUom, rndMod,
				sortOrdList, _moca);
		
		// Every exec method returns this same shape: one row whose distro_rule column holds the
		// rule object.
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;
	}

	private void validateRequiredArgsForPercent(final Double ordPct,
			String rndUom, String rndMod) throws MocaException {
		// The constructor takes a primitive double, so a null Double would fail while unboxing
		// unless it is caught here first.
		if (ordPct == null) {
			throw new MissingArgumentException("qty");
		}
		
		validateUomRoundArgs(rndUom, rndMod);
	}
	
	private static class PercentQtyDistroRule extends AbstractDistroRule {
		private double _ordPct;
		
		public PercentQtyDistroRule(double ordPct, String brkRul, String rndUom,
				String rndRul, String sortOrdList, MocaContext moca) {
			super(moca, brkRul, rndUom, rndRul, sortOrdList);
			
			// Converts the percent to a fraction at four decimal places: 75 becomes 0.75, and
			// 33.33333 becomes 0.3333.
			_ordPct = round(ordPct / 100);

		}
		
		/**
		 * Example: untQty 100, appQty 20, plnQty 10 and a target of 0.75 give plannedPercentage
		 * 0.3 and a plan of round(0.45 * 100) = 45. A zero untQty leaves plannedPercentage at 0
		 * and avoids dividing by zero. A distro already above the target gets 0. A target of 1 or
		 * more asks for the whole remaining need.
		 */
		@Override
		public int calculateInitialPlanQty(DistroPlan d) throws MocaException {
			double plannedPercentage = 0;
			if(d.getUntQty() > 0) {
				plannedPercentage = round((d.getAppQty() + d.getPlnQty())
						/ (double) d.getUntQty() ); 
			}
			
			if(plannedPercentage > _ordPct) {
				return 0;
			} else if(_ordPct >= 1) {
				return (d.getUntQty() - d.getAppQty() - d.getPlnQty());
			}
			
			// intValue truncates toward zero, so 44.9999 becomes 44.
			Double planQty = round((_ordPct - plannedPercentage)
					* d.getUntQty());
			return planQty.intValue();
		}
	}

	/**
	 * The target per distro is qty units of uom, for example 3 cases.
	 */
	public MocaResults execProcessDistroRuleByFixedUomQuantityThreshold(
			final Integer qty, final String uom,
			String rndUom, String rndMod, String csBrk, String sortOrdList) 
		throws MocaException {
	
		validateRequiredArgsForFixed(qty, uom, rndUom, rndMod);
	
		DistroRule dr = new FixedQtyDistroRule(qty, uom, csBrk, rndUom, rndMod,
				sortOrdList, _moca);
		
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;
	}
	
	/**
	 * Both values are required: the rule's constructor unboxes qty to an int, and uom is used to
	 * look up the pack quantity.
	 */
	private void validateRequiredArgsForFixed(final Integer qty,
			final String uom, String rndUom, String rndMod) 
		throws MocaException {
		if (qty == null) {
			throw new MissingArgumentException("qty");
		}
		
		if (uom == null) {
			throw new MissingArgumentException("uom");
		}
		
		validateUomRoundArgs(rndUom, rndMod);
	}

	/**
	 * Takes the same arguments and runs the same checks as the fixed rule, but builds the overage
	 * variant.
	 */
	public MocaResults execProcessDistroOverageRuleByUomQuantity(
			final Integer qty, final String uom,
			String rndUom, String rndMod, String csBrk, String sortOrdList) 
		throws MocaException {
		
		validateRequiredArgsForFixed(qty, uom, rndUom, rndMod);
		
		DistroRule dr = new UOMOverageRule(qty, uom, csBrk, rndUom, rndMod, 
				sortOrdList, _moca);
		
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;
	}

	/**
	 * Tops each distro up to a fixed target of qty times the number of units in _uom.
	 */
	private static class FixedQtyDistroRule extends AbstractDistroRule {
		protected String _uom;
		
		protected int _planUomQty;
		protected boolean _planUomQtyLoaded = false;
		protected int _qty;
		
		public FixedQtyDistroRule(int qty, String uom, String brkRul,
				String rndUom, String rndRul, String sortOrdList, 
				MocaContext moca) {
			super(moca, brkRul, rndUom, rndRul, sortOrdList);
			_qty = qty;
			_uom = uom;
		}
		
		@Override
		public int calculateInitialPlanQty(DistroPlan distro) 
			throws MocaException {
			
			// The unit quantity is loaded once per instance, using the candidate current at the
			// first call. The cached value is then reused for every later distro and candidate
			// this instance handles.
			if (!_planUomQtyLoaded) {
				_planUomQty = getUOMQuantity(_uom);
				_planUomQtyLoaded = true;
			}
			// Example: qty 3 with a uom of 12 units gives 36. A distro with 10 already planned or
			// approved gets 26, and one with 36 or more gets 0.
			int planQty = _planUomQty * _qty; 
			int plannedAlready = distro.getPlnQty() + distro.getAppQty();
			if (plannedAlready >= planQty) {
				return 0;
			}

				return (planQty - plannedAlready); 
		}		
	}
	
	/**
	 * Replaces applyRule and planDistribution with a round-robin loop. Each pass offers every
	 * distro another qty times uom, with no rounding, need cap or case breaking.
	 */
	static class UOMOverageRule extends FixedQtyDistroRule {

		public UOMOverageRule(int qty, String uom, String brkRul, String rndUom,
				String rndRul, String sortOrdList, MocaContext moca) {
			super(qty, uom, brkRul, rndUom, rndRul, sortOrdList, moca);
		}

		@Override
		public int calculateInitialPlanQty(DistroPlan distro)
				throws MocaException {
			if (!_planUomQtyLoaded) {
				_planUomQty = getUOMQuantity(_uom);
				_planUomQtyLoaded = true;
			}
			// Returns the full target whatever the distro already holds, so every pass offers a
			// fresh amount.
			int planQty = _planUomQty * _qty;
			return planQty;
		}

		/**
		 * Appended by generateSortDistroSQL so that only distros with allow_ovrshpflg = 1 are
		 * selected.
		 */
		@Override
		protected String getRuleSpecificArgsForDistroOrdering() {
			return  " and d1.allow_ovrshpflg = 1 ";
		}

		@Override
		public MocaResults applyRule(Map<String, DistroPlan> distroPlan,
				DistroCandidate candidate) throws MocaException {
			// The sorted list is kept in a local variable and passed both to the storage release
			// and to each pass.
			setupDistroRule(distroPlan, candidate);
			
			ArrayList<DistroPlan> distros = sortDistros();
			
			// When nothing remains, the method returns empty results before anything is sent to
			// storage.
			if(_candidate.getRemQty() <= 0) {
				return new SimpleResults();
			}
			
			// Storage takes its share first and without any condition, before any overage goes to
			// distros.
			releaseQtyToStorageForOverageRule(distros);
			_moca.trace("Attempting to distribute overage");
			
			// Example: 50 remaining, two distros and a target of 12. Pass one leaves 26, pass two
			// leaves 2, and pass three gives the first distro 2. The loop also stops when a whole
			// pass changes nothing, such as with no distros or a zero target, so it cannot spin
			// forever.
			while(_candidate.getRemQty() > 0) {
				int remBefore = _candidate.getRemQty();
				for(DistroPlan distro : distros) {
					planDistribution(distro);
				}
				if(_candidate.getRemQty() == remBefore) {
					break;
				}
			}
			
			return new SimpleResults();
		}

		@Override
		protected void planDistribution(DistroPlan distro) throws MocaException {
			_moca.trace("Initial candidate quantity info:\n" +
					_candidate.getInfo());
			
			// Once the candidate is used up, the remaining distros in the pass receive nothing.
			if(_candidate.getRemQty() == 0) {
				return;
			}
			
			int planQty = calculateInitialPlanQty(distro);

			_moca.trace("first attempt at planning a quantity: " + planQty);
			
			// The only cap is the candidate's remaining quantity, so a distro can receive more
			// than its unit quantity.
			if (planQty > _candidate.getRemQty()) {
				planQty = _candidate.getRemQty();
			}	
			
			_candidate.subtractQty(planQty);
			distro.setPlnQty(distro.getPlnQty() + planQty);
			
			_moca.trace("New candidate quantity info:\n" + 
					_candidate.getInfo());
		} 
		
		
	}
	
	public MocaResults execProcessDistroRuleByStoreOrderPercentage(
			String rndUom, String rndMod, String csBrk, String sortOrdList) 
		throws MocaException {
		
		validateRequiredArgsForStoreOrderPercent(rndUom, rndMod);
		
		DistroRule dr = new StorePercentRule(csBrk, rndUom, rndMod, sortOrdList,
				_moca);
		
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;
	}

	private void validateRequiredArgsForStoreOrderPercent(String rndUom, 
			String rndMod) 
		throws MocaException {
		
		validateUomRoundArgs(rndUom, rndMod);
	}
	
	/**
	 * Gives each distro a share of the available quantity in proportion to its untQty divided by
	 * the receipt line's expected quantity.
	 */
	public static class StorePercentRule extends AbstractDistroRule {
		protected int _expQty;
		protected int _availQty;
		
		public StorePercentRule(String brkMod, String rndUom, String rndMod,
				String sortOrdList, MocaContext moca) {
			super(moca, brkMod, rndUom, rndMod, sortOrdList);
		}
		
		/**
		 * applyRule calls this after sorting and after any storage release. _availQty therefore
		 * fixes the amount left at that point and does not shrink as the candidate is drawn down.
		 */
		@Override
		public void performRuleSpecificSetup() throws MocaException {
			_expQty = getExpectedQuantity();
			_availQty = _candidate.getRemQty();
		}
		
		@Override
		public int calculateInitialPlanQty(DistroPlan distro) 
			throws MocaException {
			
			// Example: expqty 200, a distro untQty of 50 and 120 available give 0.25 * 120 = 30. A
			// zero expQty gives 0, which planDistribution skips.
			double plannedPercentage = 0;
			if (_expQty > 0) {
				plannedPercentage = round(distro.getUntQty() / ((double) _expQty));
			}
			
			Double planQty = round(plannedPercentage * _availQty);			
			return planQty.intValue();
		}

		/**
		 * Reads expqty from the first row of the receipt line for the candidate's rcvkey.
		 */
		private int getExpectedQuantity() throws MocaException {
			MocaResults rs = _moca.getDb().executeSQL(
					"select expqty " + 
					"  from rcvlin " +
					" where rcvkey = :rcvkey ", 
					new MocaArgument("rcvkey", _candidate.getRcvkey()));
			rs.next();
			return rs.getInt("expqty");
		}
		
	}

	
	/**
	 * Allows overage and keeps only distros with the overship flag set. Its denominator is the sum
	 * of the sorted distros' untQty instead of the receipt line's expqty.
	 */
	public static class StorePercentOverageRule extends StorePercentRule {

		public StorePercentOverageRule(String brkMod, String rndUom,
				String rndMod, String sortOrdList, MocaContext moca) {
			super(brkMod, rndUom, rndMod, sortOrdList, moca);
		}

		@Override
		protected boolean allowOverage() {
			return true;
		}

		@Override
		protected String getRuleSpecificArgsForDistroOrdering() {
			return  " and d1.allow_ovrshpflg = 1 ";
		}

		@Override
		public void performRuleSpecificSetup() throws MocaException {
			// Relies on applyRule having set _sortedDistroPlan first. Example: untQty values 30
			// and 10 with 20 available give shares of 0.75 and 0.25, which is 15 and 5.
			_expQty = 0;
			for (DistroPlan d : _sortedDistroPlan) {
				_expQty += d.getUntQty();
			}
			
			_availQty = _candidate.getRemQty();
		}
	}
	public MocaResults execProcessDistroOverageRuleByStoreOrderPercentage(
			String rndUom, String rndMod, String csBrk, String sortOrdList) 
		throws MocaException {
	
		validateRequiredArgsForStoreOrderPercent(rndUom, rndMod);
		DistroRule dr = new StorePercentOverageRule(csBrk, rndUom, rndMod, 
				sortOrdList, _moca);
		
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;	
	}
	
	/**
	 * Splits the available quantity equally among all matching distros.
	 */
	public static class EvenProportionRule extends AbstractDistroRule {
		private double _pct;
		private int _availQty;

		public EvenProportionRule(String brkMod, String rndUom, String rndMod,
				String sortOrdList, MocaContext moca) {
			super(moca, brkMod, rndUom, rndMod, sortOrdList);
		}

		/**
		 * Sets _pct as a side effect of sorting. applyRule sorts before planning, so _pct is ready
		 * when calculateInitialPlanQty runs. With three distros, _pct is 0.3333.
		 */
		@Override
		public ArrayList<DistroPlan> sortDistros() throws MocaException {
			ArrayList<DistroPlan> distros = super.sortDistros();
			int size = distros.size();
			if (size > 0) {
				_pct = round(1.0 / size);
				_moca.trace("Using " + _pct + "% as split percentage");
			}
			
			return distros;
		}
		
		@Override
		public int calculateInitialPlanQty(DistroPlan distro)
				throws MocaException {
			// Example: _pct 0.3333 with 100 available gives 33.33, which truncates to 33 per
			// distro before rounding and caps.
			Double planQty = round(_pct * _availQty);
			return planQty.intValue();
		}

		@Override
		protected void performRuleSpecificSetup() throws MocaException {
			_availQty = _candidate.getRemQty();
		}
		
	}

	/**
	 * Same equal split, but need caps are skipped and only distros with the overship flag are
	 * selected.
	 */
	public static class EvenProportionOverageRule extends EvenProportionRule {

		public EvenProportionOverageRule(String brkMod, String rndUom,
				String rndMod, String sortOrdList, MocaContext moca) {
			super(brkMod, rndUom, rndMod, sortOrdList, moca);
		}

		@Override
		protected boolean allowOverage() {
			return true;
		}

		@Override
		protected String getRuleSpecificArgsForDistroOrdering() {
			return " and d1.allow_ovrshpflg = 1 ";
		}
	}
	
	public MocaResults execProcessDistroOverageRuleByEvenProportion(
			String rndUom, String rndMod, String csBrk, String sortOrdList) 
		throws MocaException {
	
		validateRequiredArgsForEvenProportion(rndUom, rndMod);
		DistroRule dr = new EvenProportionOverageRule(csBrk, rndUom, rndMod, 
				sortOrdList, _moca);
		
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;	
	}
	
	public MocaResults execProcessDistroRuleByEvenProportion(
			String rndUom, String rndMod, String csBrk, String sortOrdList) 
		throws MocaException {
	
		validateRequiredArgsForEvenProportion(rndUom, rndMod);
		DistroRule dr = new EvenProportionRule(csBrk, rndUom, rndMod, 
				sortOrdList, _moca);
		
		EditableResults res = new SimpleResults();
		res.addColumn("distro_rule", MocaType.OBJECT);
		res.addRow();
		res.setValue("distro_rule", dr);
		return res;
	}
	
	private void validateRequiredArgsForEvenProportion(
			String rndUom, String rndMod) throws MocaException {
	
		validateUomRoundArgs(rndUom, rndMod);
	}

	/**
	 * The rounding unit and rounding mode must be given together or both left out. Leaving both
	 * out gives rounding mode NONE.
	 */
	private void validateUomRoundArgs(String rndUom, String rndMod)
			throws MissingArgumentException {
		if (rndUom == null && rndMod != null) {
			throw new MissingArgumentException("rnd_uom");
		} else if (rndUom != null && rndMod == null) {
			throw new MissingArgumentException("rnd_mod");
		}
	}

	/**
	 * This class contains the implementation details of a distribution rule.
	 */
	public static abstract class AbstractDistroRule implements DistroRule {
	
		/**
		 * Mode strings are parsed once here. A null or unrecognised value becomes ON_RULE for case
		 * breaking and NONE for rounding.
		 */
		public AbstractDistroRule(MocaContext moca, String brkMod, String rndUom, 
				String rndMod, String sortOrdList) {
			_csBrkMode = CaseBreakingMode.getMode(brkMod);
			_rndMode = UomRoundingMode.getMode(rndMod);
			_rndUom = rndUom;
			_sortOrdList = sortOrdList;
			_moca = moca;
		}
		
		/**
		 * The map belongs to the caller and is shared. sortDistros adds new entries to it, so
		 * later candidates see quantities planned earlier.
		 */
		protected void setupDistroRule(Map<String, DistroPlan> distroPlan, 
				DistroCandidate candidate) {
			_moca.trace("Setting Current Candidate...");
			_candidate = candidate;
			_moca.trace(candidate.getInfo());

			_moca.trace("Setting Current Distribution Plan...");
			_distroPlan = distroPlan;
		}
		
		@Override
		public MocaResults applyRule(Map<String, DistroPlan> distroPlan, 
				DistroCandidate candidate) throws MocaException {
			
			setupDistroRule(distroPlan, candidate);			

			_sortedDistroPlan = sortDistros();

			// The storage release runs before performRuleSpecificSetup, so the available quantity
			// a rule snapshots already excludes what went to storage.
			if(allowOverage()) {
				releaseQtyToStorageForOverageRule(_sortedDistroPlan);
			}
			
			performRuleSpecificSetup();
			
			for (DistroPlan distro: _sortedDistroPlan) {
				planDistribution(distro);
			}

			return new SimpleResults();
		}

		public abstract int calculateInitialPlanQty(DistroPlan distro) 
			throws MocaException;

		protected boolean allowOverage() {
			return false;
		}
		
		protected void performRuleSpecificSetup() throws MocaException {
			//Do nothing by default
		}

		/**
		 * Runs the generated SQL with the candidate's values as bind arguments. Each row reuses
		 * the DistroPlan already in the map under its distro_id, so planned quantities build up
		 * across candidates. A row with no entry gets a new DistroPlan, which is also added to the
		 * map.
		 */
		protected ArrayList<DistroPlan> sortDistros() throws MocaException {
			String sortCommand = generateSortDistroSQL();

			MocaResults rs = _moca.getDb().executeSQL(sortCommand, 
				new MocaArgument("prtnum", _candidate.getPrtnum()),
				new MocaArgument("prt_client_id", _candidate.getPrtClientId()),
				new MocaArgument("client_id", _candidate.getClientId()),
				new MocaArgument("invsts", _candidate.getInvsts()),
				new MocaArgument("wh_id", _candidate.getWhId()),
				new MocaArgument("supnum", _candidate.getSupnum()),
				new MocaArgument("invnum", _candidate.getInvnum()),
				new MocaArgument("invlin", _candidate.getInvlin()),
				new MocaArgument("invsln", _candidate.getInvsln()));
			
			ArrayList<DistroPlan> distros = new ArrayList<DistroPlan>();
			
			_moca.trace("Applying rule to the following distros:");
			while (rs.next()) {
				String distroId = rs.getString("distro_id");
				DistroPlan d = _distroPlan.get(distroId);
				if (d == null) {
					d = new DistroPlan(rs);
					_distroPlan.put(distroId, d);
				}
				
				distros.add(d);
				_moca.trace(d.getInfo());
			}
			
			return distros;
		}
		
		/**
		 * Example: an initial 45, rounded UP with a uom of 12, becomes 48. A need of 40 cuts it to
		 * 40, and 100 remaining leaves it there. Under NEVER with a case of 12, it ends at 36.
		 */
		protected void planDistribution(DistroPlan distro) 
			throws MocaException {
			
			_moca.trace("Initial distro candidate info:\n" + _candidate.getInfo());
			
			if(_candidate.getRemQty() == 0) {
				return;
			}
		
			int planQty = calculateInitialPlanQty(distro);

			_moca.trace("first attempt at planning a quantity: " + planQty);
			
			// Only zero stops early here. A negative initial quantity carries on through rounding
			// and the caps.
			if (planQty == 0) {
				return;
			}

			planQty = calculateRoundedQty(planQty);
			
			_moca.trace("quantity after rounding: " + planQty);

			// Overage rules skip the need cap so a distro can end up above its untQty.
			if (!allowOverage()) {
				int neededQty = 
					distro.getUntQty() - (distro.getAppQty() + distro.getPlnQty());				

				// A distro that is already over-planned gets a need of 0, not a negative one.
				if (neededQty < 0) {
					neededQty = 0;
				}

				if (planQty > neededQty) {
					planQty = neededQty;
				}
			}

			if (planQty > _candidate.getRemQty()) {
				planQty = _candidate.getRemQty();
			}
			
			_moca.trace("quantity after boundaries checking: " + planQty);
			
			// Case breaking runs last. For a positive quantity it only keeps or lowers the value,
			// so the earlier caps still hold.
			planQty = calculateCaseBreakingQty(distro, planQty);

			_moca.trace("final quantity after case breaking check: " + planQty);
			
			_candidate.subtractQty(planQty);
			distro.setPlnQty(distro.getPlnQty() + planQty);
			
			_moca.trace("New candidate quantity info:\n" + _candidate.toString());
		}
		
		/**
		 * AUTO rounds to the nearest multiple, with an exact half going up. With a uom of 12: 18
		 * has a remainder of 6, a ratio of 0.5, and becomes 24. 17 has a ratio of 0.4167 and
		 * becomes 12. UP turns 13 into 24, and DOWN turns 23 into 12. Rounding up may pass the
		 * need, which the later caps then cut back.
		 */
		protected int calculateRoundedQty(int planQty) throws MocaException {
			if (_rndMode == UomRoundingMode.NONE) {
				return planQty; 
			} else {			
				// The rounding unit is looked up once per instance, using the candidate current at
				// that time.
				if (!_uomQtyLoaded) {
					_uomQty = getUOMQuantity(_rndUom);
					_uomQtyLoaded = true;
				}
			}

			int rem = planQty % _uomQty;
		
			if (rem != 0) {
				if (_rndMode == UomRoundingMode.UP) {
					planQty = planQty + _uomQty - rem;
				} else if (_rndMode == UomRoundingMode.DOWN) {
					planQty = planQty - rem;
				} else {	
					double remPct = 0;
					if (_uomQty > 0) {
						remPct = round(rem / (double) _uomQty);						
					}
					
					if (remPct >= .5) {
						planQty = planQty + _uomQty - rem;
					} else {
						planQty = planQty - rem;
					}
				}
			}
			
			return planQty;
		}
		
		protected int calculateCaseBreakingQty(DistroPlan d, int planQty)
			throws MocaException {

			// ON_RULE, the default, keeps the quantity as it is. The other modes trim it to whole
			// cases. REMAINDER also allows a part case when this quantity would complete the
			// distro. Example: case 12, planQty 30, untQty 50, already 20: REMAINDER keeps 30,
			// NEVER returns 24.
			if(_csBrkMode == CaseBreakingMode.ON_RULE) {
				return planQty;
			}
				
			if(!_caseQtyLoaded) {
				_caseQty = getCaseQuantity();
				_caseQtyLoaded = true;
			}

			int rem = planQty % _caseQty;
			
			if (rem == 0) {
				return planQty;
			}
			
			if (_csBrkMode == CaseBreakingMode.REMAINDER && 
				planQty + d.getPlnQty() + d.getAppQty() >= d.getUntQty()) {
				return planQty;
			}

			return planQty - rem;			
		}

		/**
		 * For each of lotnum, orgcod and revlvl, a candidate value other than '----' matches
		 * distros that have no value or the same value. No value matches only distros with none.
		 * These three values are put into the SQL as literals with single quotes doubled. The rule
		 * clause comes next, and then _sortOrdList, added after "order by" exactly as given.
		 */
		protected String generateSortDistroSQL() {
			StringBuffer cmd = new StringBuffer();
			cmd.append(INIT_DISTRO_SELECT);
		
			String lotnum = _candidate.getLotnum();
			
			if (lotnum != null && !lotnum.equals("----")) {
				cmd.append(" and nvl(lotnum,'----') in ('----','");
				cmd.append(lotnum.replace("'", "''")).append("') ");
			} else {
				cmd.append(" and nvl(lotnum,'----') = '----'"); 
			}
			
			String orgcod = _candidate.getOrgcod();
			if (orgcod != null && !orgcod.equals("----")) {
				cmd.append(" and nvl(orgcod,'----') in ('----','");
				cmd.append(orgcod.replace("'", "''")).append("') ");
			} else {
				cmd.append(" and nvl(orgcod,'----') = '----'"); 
			}
				
			String revlvl = _candidate.getRevlvl();
			if (revlvl != null && !revlvl.equals("----")) {
				cmd.append(" and nvl(revlvl,'----') in ('----','");
				cmd.append(revlvl.replace("'", "''")).append("') ");
			} else {
				cmd.append(" and nvl(revlvl,'----') = '----'"); 
			}
			
			cmd.append(" and supnum = :supnum ")
				.append(" and invnum = :invnum ")
				.append(" and invlin = :invlin ")
				.append(" and invsln = :invsln ");		
			
			cmd.append(getRuleSpecificArgsForDistroOrdering());
			
			if (_sortOrdList != null) {
				cmd.append("order by ").append(_sortOrdList);
			}
			
			return cmd.toString();
		}
	
		/**
		 * Reads untqty for the given uom from the footprint detail of the candidate's inventory
		 * detail at its warehouse. Only the first row is read.
		 */
		protected int getUOMQuantity(String uom) 
			throws MocaException {
			
			MocaResults rs = _moca.getDb().executeSQL(
					" select prtftp_dtl.untqty " + 
					"   from invdtl, " + 
					"        prtftp_dtl " + 
					"  where prtftp_dtl.prtnum = invdtl.prtnum " + 
					"    and prtftp_dtl.ftpcod = invdtl.ftpcod " + 
					"    and prtftp_dtl.prt_client_id = invdtl.prt_client_id " + 
					"    and prtftp_dtl.wh_id = :wh_id " + 
					"    and prtftp_dtl.uomcod = :uom " + 
					"    and invdtl.dtlnum = :dtlnum ", 
					new MocaArgument("wh_id", _candidate.getWhId()),
					new MocaArgument("uom", uom),
					new MocaArgument("dtlnum", _candidate.getDtlnum()));

			rs.next();
			return rs.getInt("untqty");
		}

		/**
		 * Returns the untqty of the footprint row flagged cas_flg = 1 for the candidate's
		 * inventory detail, reading the first row.
		 */
		protected int getCaseQuantity() 
			throws MocaException {
	
			MocaResults rs = _moca.getDb().executeSQL(
					" select distinct prtftp_dtl.untqty " + 
					"   from invdtl, " + 
					"        prtftp_dtl " + 
					"  where prtftp_dtl.ftpcod = invdtl.ftpcod " + 
					"    and prtftp_dtl.prtnum = invdtl.prtnum " + 
					"    and cas_flg = 1 " +
					"    and dtlnum = :dtlnum ", 
					new MocaArgument("dtlnum", _candidate.getDtlnum()));
			
			rs.next();
			return rs.getInt("untqty");
		}
		
		protected String getRuleSpecificArgsForDistroOrdering() {
			return "";
		}
		
		/**
		 * Example: distros sharing a plan key need 100 and have 60 distributed, and expqty is 130,
		 * so storage is owed 30. With 120 received and 50 still on the candidate, 120 - 50 - 60 =
		 * 10 is already stored, so 20 more goes to storage and the candidate keeps 30. If the
		 * candidate has less than that, all of it goes.
		 */
		protected void releaseQtyToStorageForOverageRule(
				ArrayList<DistroPlan> distros) throws MocaException {
			if(distros.isEmpty()) {
				return;
			}
			
			//Get the distro plan key for these distros
			String key = distros.get(0).getDistroPlanKey();
			Collection<DistroPlan> distroCol = _distroPlan.values();
			Iterator<DistroPlan> it = distroCol.iterator();
			int totalDistributed = 0;
			int amountRequired = 0;
			while(it.hasNext()) {
				DistroPlan distro = it.next();
				if(distro.getDistroPlanKey().equals(key)) {
					totalDistributed += distro.getAppQty();
					totalDistributed += distro.getPlnQty();
					amountRequired += distro.getUntQty();
				}
			}
			
			// Nothing is sent to storage when the plan is already over-distributed.
			if(totalDistributed > amountRequired) {
				return;
			}
				
			MocaResults rs = _moca.getDb().executeSQL(
					" select sum(untqty) tot " +
					"   from invdtl " +
					"  where rcvkey = :rcvkey ",
				new MocaArgument("rcvkey", _candidate.getRcvkey()));
			rs.next();
			int totalRcved = rs.getInt("tot");
			
			rs = _moca.getDb().executeSQL(
					" select expqty, " +
					"        idnqty " +
					"   from rcvlin " +
					"  where rcvkey = :rcvkey ",
				new MocaArgument("rcvkey", _candidate.getRcvkey()));
			rs.next();
			int expQty = rs.getInt("expqty");
			
			if(expQty > amountRequired) {
				int stoQty = expQty - amountRequired;
				_moca.trace("expqty - req amount = " + stoQty);
				_moca.trace("total distributed = " + totalDistributed);
				_moca.trace("total received = " + totalRcved);
				int alreadyStored = totalRcved - _candidate.getRemQty() - 
					totalDistributed;
				_moca.trace("already released to storage = " + alreadyStored);
				int removeQty = stoQty - alreadyStored;
				
				if(removeQty < 0) {
					removeQty = 0;
				}
				
				if(_candidate.getRemQty() < removeQty) {
					_moca.trace("Sending a qty of " + _candidate.getRemQty()+
							" to stock.");
					_candidate.setRemQty(0);
				} else {
					_moca.trace("Sending a qty of " + removeQty+
							" to stock.");
					_candidate.subtractQty(removeQty);
				}
			}
		}
		
		/**
		 * Flags that let the case and rounding unit quantities be looked up only once per
		 * instance.
		 */
		protected boolean _caseQtyLoaded = false;
		protected boolean _uomQtyLoaded = false;
		
		protected String _sortOrdList;
		
		protected CaseBreakingMode _csBrkMode;
		protected UomRoundingMode _rndMode;
		
		protected String _rndUom;
		protected int _uomQty;
		protected int _caseQty;
		
		/**
		 * Replaced on every applyRule call and read by the planning and query helpers.
		 */
		protected DistroCandidate _candidate;
		protected Map<String, DistroPlan> _distroPlan;
		protected ArrayList<DistroPlan> _sortedDistroPlan;
		
		protected MocaContext _moca;
		
		/**
		 * An Oracle date expression built from sysdate's day of the week and the schedule's
		 * begdaycod. It is used only inside BEG_DATE.
		 */
		private static final String CUR_DAY = 
			" sysdate - to_number(to_char(sysdate,'D')) + (case when "
			+ "(to_number(to_char(sysdate,'D')) \t   \t\t  >"
			+ "to_number(cs.begdaycod))  then 7  else 0  end) ";

		/**
		 * Formats the scheduled start day and cs.begtim in the same YYYYMMDDHH24MISS form as
		 * early_shpdte, so the two compare as strings.
		 */
		private static final String BEG_DATE =
			" to_char(" + CUR_DAY + " + to_number(cs.begdaycod), " 
			+ "'YYYYMMDD')  || to_char(cs.begtim, 'HH24MISS') ";

	
		/**
		 * Selects rempct, remqty and every distro column. It joins a subquery giving each distro
		 * an exp_shp_dte: the earliest schedule start, else early_shpdte, else a fixed fallback
		 * string. These columns can be named in the sort list. The query ends in a where clause,
		 * so generated predicates start with "and".
		 */
		private static final String INIT_DISTRO_SELECT = 
			"select (appqty / untqty) rempct, " +
			"       (untqty - appqty) remqty, " +
			"       d1.* " +
			" from distro d1, " +
			"       (select d.distro_id, " +
			"               nvl(min (" + BEG_DATE + "), " +
			"               \tnvl(to_char(d.early_shpdte, " +
			"  \t\t            'YYYYMMDDHH24MISS'),'99990101000000') " +
			"                   ) exp_shp_dte " +
			"          from distro d " +
			"          left outer join cst_wh_schedule cs " +
			"            on d.client_id = cs.client_id " +
			"           and d.stcust = cs.cstnum " +
			"           and d.wh_id = cs.wh_id " +
			"         where d.prtnum = :prtnum " +
			"           and d.prt_client_id = :prt_client_id " +
			"           and d.client_id = :client_id " +
			"           and d.wh_id = :wh_id " +
			"           and d.invsts_prg in (select distinct invsts_prg " +
			"                                   from prgmst " +
			"                                  where invsts = :invsts) " + 
			"        group by distro_id, " + 
			"                  early_shpdte " +
			"        ) d2 " +
			"  where d1.distro_id = d2.distro_id ";
	}
	
	/**
	 * Constants compared by identity. Parsing ignores case, and null or any unknown string gives
	 * ON_RULE.
	 */
	private static class CaseBreakingMode {
		public static final CaseBreakingMode REMAINDER = new CaseBreakingMode();
		public static final CaseBreakingMode ON_RULE = new CaseBreakingMode();
		public static final CaseBreakingMode NEVER = new CaseBreakingMode();
		
		public static CaseBreakingMode getMode(String rule) {
			if(rule == null) {
				return ON_RULE;
			}
			
			String upperRule = rule.toUpperCase();
			if(upperRule.equals("REMAINDER")) {
				return REMAINDER;
			} else if(upperRule.equals("NEVER")) {
				return NEVER;
			} else {
				return ON_RULE;
			}
		}
	}
	
	/**
	 * Constants compared by identity. Parsing ignores case, and null or any unknown string gives
	 * NONE.
	 */
	private static class UomRoundingMode {
		public static final UomRoundingMode AUTO = new UomRoundingMode();
		public static final UomRoundingMode UP = new UomRoundingMode();
		public static final UomRoundingMode DOWN = new UomRoundingMode();
		public static final UomRoundingMode NONE = new UomRoundingMode();
		
		public static UomRoundingMode getMode(String rule) {
			if(rule == null) {
				return NONE;
			}
			
			String upperRule = rule.toUpperCase();
			if(upperRule.equals("AUTO")) {
				return AUTO;
			} else if(upperRule.equals("UP")) {
				return UP;
			} else if(upperRule.equals("DOWN")) {
				return DOWN;
			} else {
				return NONE;
			}
		}
	}
	/**
	 * The number of decimal places kept by the single-argument round, for example 2/3 becomes
	 * 0.6667.
	 */
	protected static final int DOUBLE_PRECISION = 4;
	
	protected static double round(double value) {
		return round(value, DOUBLE_PRECISION); 
	}
	
	protected static double round(double value, int precision) {
		return round(value, precision, RoundingMode.HALF_UP);
	}

	/**
	 * new BigDecimal(double) takes the double's exact binary value, so HALF_UP works on that value
	 * and not on its printed decimal form.
	 */
	protected static double round(double value, int precision, 
			RoundingMode mode) {
		BigDecimal decimalValue = new BigDecimal(value);
		decimalValue = decimalValue.setScale(precision, mode);
		return decimalValue.doubleValue();
	}

}

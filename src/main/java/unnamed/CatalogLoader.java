/*
 * Supplies the option list for a single spinner or field by choosing a catalog request from a view
 * id. The id is the one the base reports through getViewId, or the parent id given at construction
 * when that is -1. The optional Bundle carries the values some catalogs are filtered by, such as
 * state, delegation, city, modality, equipment type, di and nir. Any ApiException is logged, and
 * both that case and an unknown id end in PortabilityService.getNoElementsList().
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import es.calteto.pc.mobile.R;

public final class CatalogLoader extends SpinnerSelectionBase {
   /**
    * Without a Bundle, the filtered branches read the inherited state field. They pass null for
    * each filter when that field is null.
    */
   public CatalogLoader(int parentId, Context context) {
      super(context);
      this.parentId = parentId;
   }

   /**
    * The Bundle is kept as the filter source and is read only when loadCatalog runs, so later
    * edits to it are seen.
    */
   public CatalogLoader(int parentId, Bundle state, Context context) {
      super(context);
      this.parentId = parentId;
      this.state = state;
   }

   /**
    * Returns the catalog for the resolved id through a single switch. Some catalogs are fetched
    * through the service instance and others through static PortabilityService methods. Several
    * ids share one catalog, such as the two bank spinners or the two period fields.
    */
   private Translations loadCatalog() {
      PortabilityService service = PortabilityService.getInstance();

      try {
         // keyed by the id of the spinner being filled
         switch(this.getViewId() != -1 ? this.getViewId() : this.parentId) {
            case R.id.cardBankSpinner:
               return service.getBanks();
            case R.id.clabeBankSpinner:
               return service.getBanks();
            case R.id.cardIssuerSpinner:
               return service.getCardEmitters();
            case R.id.marstatusSpinner:
               return PortabilityService.getMaritalStatuses();
            case R.id.cityLabel:
               // The city list depends on both the chosen state and delegation; a missing key
               // gives null for that filter.
               String estadoCiudad = this.state != null?this.state.getString("state"):null;
               String delegacionCiudad = this.state != null?this.state.getString("delegation"):null;
               return service.getCities(estadoCiudad, delegacionCiudad);
            case R.id.neighborhoodLabel:
               // Neighborhoods narrow by three levels, state then delegation then city, all taken
               // from the same Bundle.
               String estado = this.state != null?this.state.getString("state"):null;
               String delegacion = this.state != null?this.state.getString("delegation"):null;
               String ciudad = this.state != null?this.state.getString("city"):null;
               return service.getNeighborhoods(estado, delegacion, ciudad);
            case R.id.spinner_equipment_type:
               return service.getCellFamilies();
            case R.id.lines_commercial_plan:
               // Postpaid plans are filtered by the "modality" key. Prepaid plans (spinner_plan)
               // take no filter.
               String modality = this.state != null?this.state.getString("modality"):null;
               return service.getCommercialPlansPospaid(modality);
            case R.id.lines_cycle:
               return service.getContractCicles();
            case R.id.delegationSpinner:
               String estadoDelegation = this.state != null?this.state.getString("state"):null;
               return service.getDelegations(estadoDelegation);
            case R.id.regionSpinner:
               return service.getNirStates();
            case R.id.spinner_equipment_model:
               // Models are fetched for the family id stored under "equipmentType", which is the
               // value picked in the equipment type spinner.
               String familyID = this.state != null ? this.state.getString("equipmentType") : null;
               return service.getEquipmentsFast(familyID);
            case R.id.lines_equipment_type:
               // equipment type of a postpaid line: the same catalog as the prepaid equipment type
               return service.getCellFamilies();
            case R.id.paymentSpinner:
               return PortabilityService.getPaymentMethods();
            case R.id.spinner_plan:
               return service.getCommercialPlansPrepaid();
            case R.id.select_do_spinner:
               String DI = this.state != null?this.state.getString("di"):null;
               return service.getDos(DI);
            case R.id.activation_city_field:
               // The NIR cities use the same "state" key as the other location catalogs.
               return service.getNirCities(state != null ? state.getString("state"): null);
            case R.id.citySpinner:
               String nir = this.state != null?this.state.getString("nir"):null;
               // With no nir in the Bundle, the NIRs of the given city are fetched from the
               // service.
               if(TextUtils.isEmpty(nir)) {
                  String city = this.state != null?this.state.getString("city"):null;
                  return service.getNirNirs(city);
               }

               // A known nir skips the service call: the result is a one-entry list whose key and
               // label are both the nir, e.g. "55" gives a single option "55".
               Translations list = new Translations();
               list.add(new Option(nir, nir));
               return list;
            case R.id.saleModalitySpinner:
               return service.getSellModalities();
            // Case labels without a return fall through, so each id in such a group yields the
            // catalog of the last label in the group.
            case R.id.operator:
            case R.id.lines_modality:
               return PortabilityService.getPospaidTypes();
            case R.id.prepaidTypeSpinner:
               return PortabilityService.getPrepaidTypes();
            case R.id.sexSpinner:
            case R.id.spinner_gender:
               return PortabilityService.getGenders();
            case R.id.spinner_vendor_code:
               return PortabilityService.getExternalList();
            case R.id.periodSpinner:
               return service.getPeriods();
            case R.id.cardTypeSpinner:
               return PortabilityService.getCardTypes();
            case R.id.spinner_equipment_option:
               return service.getSuggestedFvc();
            case R.id.id_campo_select_opciones:
               return service.getMaterialNumbers();
            case R.id.numDocSpinner:
               return PortabilityService.getPhoneTypes();
            case R.id.stateSpinner:
               return service.getStates();
            case R.id.nationalitySpinner:
               return service.getNationalities();
            case R.id.portMobileType:
               return PortabilityService.getLineTypes();
            case R.id.operatorReceiverSpinner:
               return service.getOperatorReceivers();
            case R.id.lines_term:
               return service.getPeriods();
            // Every one of these four ids shows the same recharge amount catalog.
            case R.id.recharge_amount_field:
            case R.id.rechargeAmountSpinner:
            case R.id.spinner_amount:
            case R.id.re_spinnerServicio:
               return service.getRechargeAmounts();
            default:
               break;
         }
      } catch (ApiException ex) {
         // Only ApiException is caught here, and it is written to the log twice: first a fixed
         // line, then the exception's own message.
         Log.e(this.getClass().getSimpleName(), "Error loading data from catalog");
         Log.e(this.getClass().getSimpleName(), ex.getMessage());
      }

      // Reached after a caught ApiException or when no case matched, so callers get an
      // empty-result list rather than null.
      return PortabilityService.getNoElementsList();
   }

   /**
    * Delegates all work to loadCatalog, which does the network requests.
    */
   @Override
   public final Translations loadInBackground() {
      return this.loadCatalog();
   }
}
